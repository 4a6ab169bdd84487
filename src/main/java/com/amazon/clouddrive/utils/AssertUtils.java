package com.amazon.clouddrive.utils;

import com.amazon.clouddrive.exceptions.NoRetryException;

/**
 * Checks of request parameters before a request is sent; a failed check is a request that the
 * service would refuse.
 */
public class AssertUtils {

    protected AssertUtils() {
    }

    public static void assertNotNull(final Object parameter, final String message) throws NoRetryException {
        if (parameter == null) {
            throw new NoRetryException(message);
        }
    }

    public static void assertNotNullOrEmpty(final String parameter, final String message) throws NoRetryException {
        if (parameter == null || parameter.isEmpty()) {
            throw new NoRetryException(message);
        }
    }
}
