/*
 * Creates a MetricRecorderImpl for the context under the fixed name GenericMetrics on each call.
 */
package com.amazon.identity.platform.metric;

import android.content.Context;

public final class MetricRecorderFactory {
    private MetricRecorderFactory() {
    }

    public static MetricRecorder getRecorder(Context context) {
        return new MetricRecorderImpl(context, "GenericMetrics");
    }
}
