package com.amazon.identity.auth.device.utils;

public final class TimeParser {
    private TimeParser() {
    }

    /** @return the time in milliseconds, or null when the text is not a number */
    public static Long parseLong(String text) {
        return NumberParser.parseLong(text);
    }
}
