package com.amazon.clouddrive.internal;

import com.amazon.clouddrive.utils.AssertUtils;

/**
 * The request checks of {@link AssertUtils}, under the name the operations use.
 */
public final class RequestAssertUtils extends AssertUtils {

    private RequestAssertUtils() {
    }
}
