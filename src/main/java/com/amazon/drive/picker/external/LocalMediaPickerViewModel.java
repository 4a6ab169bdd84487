/*
 * Holds the list's adapter, layout manager and resources for the picker fragment, and watches a
 * fulfillment center. On each change event it may record the initial-load timing, and for three
 * event types it tells every listener whether the center is now empty. The center listener is
 * registered in the constructor and removed by close().
 */
package com.amazon.drive.picker.external;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;

import com.amazon.drive.fulfillmentCenter.FulfillmentCenter;
import com.amazon.drive.metric.MetricTimer;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

final class LocalMediaPickerViewModel implements Closeable {
  final Collection<FulfillmentCenterEmptyListener> listeners = new ArrayList<>();
  private final FulfillmentCenter fulfillmentCenter;
  final RecyclerView.LayoutManager layoutManager;
  final RecyclerView.Adapter adapter;
  final Resources resources;
  private final FulfillmentCenter.Listener localMediaFulfillmentCenterDidChangeListener;

  LocalMediaPickerViewModel(final FulfillmentCenter fulfillmentCenter, RecyclerView.Adapter adapter, RecyclerView.LayoutManager layoutManager, Resources resources, final String metricsTag,
                            final MetricsReporter metricsReporter, final BusinessMetricReporter businessMetricReporter, final MetricTimer metricTimer) {
    this.fulfillmentCenter = fulfillmentCenter;
    this.layoutManager = layoutManager;
    this.adapter = adapter;
    this.resources = resources;
    this.localMediaFulfillmentCenterDidChangeListener = new FulfillmentCenter.Listener() {
      public final void onChanged(ChangeEvent changeEvent) {
        // When stop() returns true, the elapsed milliseconds are reported under metricsTag and the
        // timer's metric, the timer is cleared, and a business load event is recorded; otherwise
        // only the emptiness check runs.
        if (metricTimer.stop()) {
          metricsReporter.recordTiming(metricsTag, metricTimer.mMetric, metricTimer.getElapsedTime(), TimeUnit.MILLISECONDS);
          metricTimer.clear();
          businessMetricReporter.recordEvent(metricsTag, BusinessMetric.LocalMediaPickerLoad);
        }

        // Only these change types can alter whether the fulfillment center is empty
        if (changeEvent.type == 0 || changeEvent.type == 1 || changeEvent.type == 4) {
          Iterator iterator = LocalMediaPickerViewModel.this.listeners.iterator();

          while(iterator.hasNext()) {
            FulfillmentCenterEmptyListener fulfillmentCenterEmptyListener = (FulfillmentCenterEmptyListener)iterator.next();
            // Emptiness is recomputed from the center's size for each listener in turn.
            fulfillmentCenterEmptyListener.onIsFulfillmentCenterEmpty(LocalMediaPickerViewModel.this.isFulfillmentCenterEmpty());
          }
        }

      }
    };
    this.fulfillmentCenter.registerDidChangeListener(this.localMediaFulfillmentCenterDidChangeListener);
  }

  final boolean isFulfillmentCenterEmpty() {
    return this.fulfillmentCenter.size() == 0;
  }

  public final void close() {
    this.fulfillmentCenter.deregisterDidChangeListener(this.localMediaFulfillmentCenterDidChangeListener);
  }

  interface FulfillmentCenterEmptyListener {
    void onIsFulfillmentCenterEmpty(boolean isFulfillmentCenterEmpty);
  }
}
