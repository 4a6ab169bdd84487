package com.amazon.identity.auth.device.utils;

public final class NumberParser {
    private NumberParser() {
    }

    /** @return the number, or null when the text is null or not a long */
    public static Long parseLong(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
