/*
 * Holds an event with a DSN and optional file fields as strings, and offers static helpers that
 * format epoch times as GMT date strings and cut strings to a maximum length.
 */
package com.amazon.drive.metric.business;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class BusinessMetricJSONBuilder {
    public static final String TAG = BusinessMetricJSONBuilder.class.getName();
    public final BusinessMetricEvent mEvent;
    /**
     * The extension defaults to an empty string, while size, duration and DSN default to null.
     */
    public String mFileExtension = "";
    public String mFileSizeBytes = null;
    public String mFileDuration = null;
    public String mDsn = null;

    public BusinessMetricJSONBuilder(final BusinessMetricEvent event, final String dsn) {
        mEvent = event;
        mDsn = dsn;
    }

    /**
     * Stores the duration as a decimal string, e.g. 1500 becomes "1500", and returns this for
     * chaining.
     */
    public final BusinessMetricJSONBuilder setFileDuration(final long duration) {
        mFileDuration = Long.toString(duration);
        return this;
    }

    /**
     * A single static formatter is shared by every caller of getMetricDateString.
     */
    public static final DateFormat METRIC_DATETIME_FORMATTER =
            new SimpleDateFormat("yyyy-MM-dd.HH:mm:ss");

    // Metric timestamps are formatted in GMT.
    static {
        METRIC_DATETIME_FORMATTER.setTimeZone(TimeZone.getTimeZone("gmt"));
    }

    /**
     * For example, epoch 0 formats as "1970-01-01.00:00:00".
     */
    public static String getMetricDateString(final long epochMillis) {
        return METRIC_DATETIME_FORMATTER.format(new Date(epochMillis));
    }

    /**
     * A null input returns null. "abcdef" with maxLength 3 gives "abc", and shorter strings are
     * returned unchanged.
     */
    public static String clamp(final String s, final int maxLength) {
        if (s != null && s.length() > maxLength) {
            return s.substring(0, maxLength);
        } else {
            return s;
        }
    }
}
