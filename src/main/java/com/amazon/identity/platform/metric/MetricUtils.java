package com.amazon.identity.platform.metric;

public final class MetricUtils {
    private MetricUtils() {
    }

    /** One tag as the tag array a recorder takes; null gives no tags. */
    public static String[] toTagArray(String tag) {
        return tag == null ? new String[0] : new String[] {tag};
    }
}
