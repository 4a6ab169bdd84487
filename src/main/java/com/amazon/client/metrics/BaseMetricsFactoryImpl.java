package com.amazon.client.metrics;

import com.amazon.client.metrics.internal.BasicMetricEvent;

/**
 * This abstract class implements some of the shared logic for {@code MetricsFactory}.  Subclasses
 * implement the platform specific logic for {@code MetricsFactory}.
 */
public abstract class BaseMetricsFactoryImpl implements MetricsFactory {

  /**
   * Returns a metric event that measures events happening in sequence and not concurrently.
   *
   * @param program the current running program.
   * @param source identifies the module where the metrics are recorded.
   * @return a metric event.
   */
  @Override
  public final MetricEvent createMetricEvent(final String program, final String source) {
    // Sequential events use the default type. The false flag is the same one the concurrent form
    // passes as allowRunningTimers.
    MetricEventType metricEventType = MetricEventType.getDefault();
    return new BasicMetricEvent(program, source, metricEventType, false);
  }

  /**
   * Returns a metric event that measures events that can happen concurrently. Use this form of
   * metric only when multiple timers with the same name are used to measure concurrent events.
   *
   * @param program the current running program.
   * @param source identifies the module where the metrics are recorded.
   * @return a metric event.
   */
  @Override
  public final MetricEvent createConcurrentMetricEvent(final String program, final String source) {
    // Defaults to the default event type and disallows running timers. Use the four-argument
    // overload to change either.
    return createConcurrentMetricEvent(program, source, MetricEventType.getDefault(), false);
  }

  /**
   * Returns a metric event that measures events that can happen concurrently.
   *
   * @param program the current running program.
   * @param source identifies the module where the metrics are recorded.
   * @param type the type of event that is being logged.
   * @param allowRunningTimers passed on to the created {@link ConcurrentMetricEvent}.
   * @return a metric event.
   */
  @Override
  public final MetricEvent createConcurrentMetricEvent(final String program,
                                                       final String source,
                                                       final MetricEventType type,
                                                       final boolean allowRunningTimers) {

    return new ConcurrentMetricEvent(program, source, type, allowRunningTimers);
  }

  /**
   * Records a {@link MetricEvent} using the {@link Priority#NORMAL} priority.
   *
   * @param timer the data that should be recorded.
   */
  @Override
  public final void record(final MetricEvent timer) {
    // Routes through the overridable two-argument record, so a subclass override of that method
    // also applies here.
    record(timer, Priority.NORMAL);
  }

  /**
   * Records a {@link MetricEvent} on the {@link Channel#ANONYMOUS} channel.
   */
  public void record(MetricEvent metricEvent, Priority priority) {
    // Not final, unlike the other overloads. All recording funnels into the three-argument form,
    // which decides how the event is actually stored.
    record(metricEvent, priority, Channel.ANONYMOUS);
  }
}
