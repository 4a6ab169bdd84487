// Stand-in for the device communication library's StringUtils (only isNullOrEmpty is used).
package com.amazon.communication.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
