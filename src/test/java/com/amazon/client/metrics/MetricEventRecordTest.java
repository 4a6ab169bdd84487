/*
 * Records metric events through a factory whose service only appends them to mRecorded, then
 * checks what the recorded event holds. It also checks that a data point without a value is
 * rejected.
 */
package com.amazon.client.metrics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MetricEventRecordTest {

    private final List<MetricEvent> mRecorded = new ArrayList<>();

    /**
     * getService returns a new recorder on each call, but every one of them adds to the same
     * mRecorded list.
     */
    private final AbstractMetricsFactoryImpl mFactory = new AbstractMetricsFactoryImpl() {
        @Override
        protected IMetricsService getService() {
            return new IMetricsService() {
                @Override
                public void record(MetricEvent metricEvent, Priority priority, Channel channel) {
                    mRecorded.add(metricEvent);
                }
            };
        }
    };

    @Test
    public void recordHandsOnTheContentSoClearingAfterwardsLosesNothing() throws Exception {
        final MetricEvent event = mFactory.createConcurrentMetricEvent("pkg", "flow");
        event.incrementCounter("tries", 1);
        event.incrementCounter("tries", 2);
        event.addTimer("time", 40);
        event.addTimer("time", 60);
        event.addString("exception", "boom");
        mFactory.record(event);
        // The recorded event must still show the data from before clear(). Counters 1 and 2 are
        // summed to 3 with count 2, the timers 40 and 60 to 100 with count 2, and the string
        // appears once. The later "later" counter is not in it.
        event.clear();
        event.addCounter("later", 1);

        final List<DataPoint> points = mRecorded.get(0).getAsDataPoints();
        assertEquals("[tries=3.0 (CT, 2), time=100.0 (TI, 2), exception=boom (DV, 1)]", points.toString());
        assertEquals("flow", mRecorded.get(0).getSource());
    }

    @Test(expected = MetricsException.class)
    public void dataPointWithoutValueIsRejected() throws Exception {
        // A DV data point whose value is null makes addDataPoint throw MetricsException.
        mFactory.createMetricEvent("pkg", "flow").addDataPoint(new DataPoint("appVersion", null, 1, DataPointType.DV));
    }
}
