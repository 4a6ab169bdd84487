package com.amazon.identity.auth.device.utils;

public final class ValidationUtils {
    private ValidationUtils() {
    }

    /** @throws IllegalArgumentException naming the argument when it is null */
    public static void validateNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
