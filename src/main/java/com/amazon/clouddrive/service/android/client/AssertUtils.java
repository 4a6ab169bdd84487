/*
 * Static argument checks that throw InvalidParameter with the caller's message when a value is
 * null, or, for strings and lists, also when it is empty; otherwise they return normally.
 */
package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.service.exceptions.InvalidParameter;

import java.util.List;

class AssertUtils {

    private AssertUtils() {
        // Throwing here also stops instantiation through reflection of this static-only helper.
        throw new UnsupportedOperationException("Do not instantiate.");
    }

    static <V> void assertNotNull(final V parameter, final String message) throws InvalidParameter {
        if (parameter == null) {
            throw new InvalidParameter(message);
        }
    }

    static void assertNotNullOrEmpty(final String parameter, final String message) throws InvalidParameter {
        // A whitespace-only string passes, because only the exact empty string is rejected.
        if (parameter == null || parameter.equals("")) {
            throw new InvalidParameter(message);
        }
    }

    static <V> void assertNotNullOrEmpty(final List<V> parameterList, final String message) throws InvalidParameter {
        if (parameterList == null || parameterList.isEmpty()) {
            throw new InvalidParameter(message);
        }
    }
}
