/*
 * Converts hour and minute counts into any TimeUnit, and maps Dates to and from decimal
 * millisecond strings, passing null through in both directions.
 */
package com.amazon.identity.auth.device.utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class TimeUtils
{
    public static long hoursToUnit(final long n, final TimeUnit timeUnit) {
        // Goes hours to minutes to seconds before TimeUnit.convert: 2 hours becomes 120 minutes,
        // 7200 seconds, and 7,200,000 in MILLISECONDS.
        return minutesToUnit(n * 60L, timeUnit);
    }
    
    public static long minutesToUnit(final long n, final TimeUnit timeUnit) {
        return timeUnit.convert(n * 60L, TimeUnit.SECONDS);
    }
    
    public static String toTimestampString(final Date date) {
        String string;
        if (date == null) {
            string = null;
        }
        else {
            string = Long.toString(date.getTime());
        }
        return string;
    }
    
    public static Date parseTimestamp(final String s) {
        final Long millis = NumberParser.parseLong(s);
        Date date;
        // When NumberParser.parseLong returns null, the result is a null Date rather than an
        // exception.
        if (millis == null) {
            date = null;
        }
        else {
            date = new Date((long)millis);
        }
        return date;
    }
}
