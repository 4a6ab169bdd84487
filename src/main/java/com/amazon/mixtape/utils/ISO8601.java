/*
 * Converts between UTC date strings and millisecond timestamps. Each call builds a new
 * SimpleDateFormat pinned to UTC and the US locale, so no formatter is shared between threads.
 * Output always carries three fraction digits.
 */
package com.amazon.mixtape.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts the storage service's UTC dates ("2015-06-01T12:30:00.000Z") to and from Unix
 * milliseconds.
 */
public final class ISO8601 {
    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String PATTERN_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private ISO8601() {
    }

    private static SimpleDateFormat format(final String pattern) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static long getUnixTimestampFromString(final String date) throws ParseException {
        // A null date is reported as a ParseException at offset 0, so callers handle it like any
        // other malformed date.
        if (date == null) {
            throw new ParseException("No date", 0);
        }
        // Any '.' selects the pattern with milliseconds; a string such as "2015-06-01T12:30:00Z"
        // has none and is parsed with whole seconds.
        final String pattern = date.indexOf('.') < 0 ? PATTERN_NO_MILLIS : PATTERN;
        return format(pattern).parse(date).getTime();
    }

    public static String getStringFromUnixTimestamp(final long timestamp) {
        return format(PATTERN).format(new Date(timestamp));
    }
}
