package com.amazon.identity.auth.device.utils;

public final class ParamValidator {
    private ParamValidator() {
    }

    /** @throws NullPointerException naming the parameter when it is null */
    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " is null");
        }
    }
}
