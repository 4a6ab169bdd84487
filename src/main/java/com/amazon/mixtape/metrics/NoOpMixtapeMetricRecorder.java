package com.amazon.mixtape.metrics;

/**
 * Metric recorder that does nothing.
 */
public final class NoOpMixtapeMetricRecorder implements MixtapeMetricRecorder {
    /**
     * Every metric is dropped; nothing is stored or forwarded.
     */
    @Override
    public final void addMetric(MixtapeMetric mixtapeMetric) {
        // do nothing
    }
}
