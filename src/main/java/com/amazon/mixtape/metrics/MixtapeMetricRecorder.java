package com.amazon.mixtape.metrics;

/**
 * Records the library's metrics; a recorder that keeps them hands them to a
 * {@link MetricSubmitter} later.
 */
public interface MixtapeMetricRecorder {

    /**
     * Receives the kept metrics, one call per metric.
     */
    interface MetricSubmitter {
        void submitMetric(MixtapeMetric.Event event);

        void submitMetric(MixtapeMetric.Timer timer);

        void submitMetric(MixtapeMetric.Counter counter);
    }

    void addMetric(MixtapeMetric metric);

    /** Hands every kept metric to the submitter; recorders that keep nothing have nothing to give. */
    default void submitMetrics(final MetricSubmitter metricSubmitter) {
    }

    /** Hands the kept metrics, summed per name, to the submitter. */
    default void submitAggregateMetrics(final MetricSubmitter metricSubmitter) {
    }
}
