/*
 * Keeps the metric event and sub key given at construction in final fields, for the sub-recorder
 * contract.
 */
package com.amazon.identity.platform.metric;

import com.amazon.client.metrics.MetricEvent;

final class MetricSubRecorderImpl implements MetricSubRecorder {
    private final MetricEvent mMetricEvent;
    private final String mSubKey;

    MetricSubRecorderImpl(MetricEvent metricEvent, String subKey) {
        mMetricEvent = metricEvent;
        mSubKey = subKey;
    }
}
