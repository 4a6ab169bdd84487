/*
 * Converts Mixtape library metrics into app metrics, using this class's name as the source. Events
 * and counters become counts, and timers become timings. A timer named "ColdBoot" also queries the
 * cloud nodes provider for the current account and records the row count as a business metric.
 * Metrics of any other type are ignored.
 */
package com.amazon.drive.cds;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.mixtape.metrics.MixtapeMetric;
import com.amazon.mixtape.metrics.MixtapeMetricRecorder;
import com.amazon.mixtape.provider.CloudNodesContract;

import org.apache.commons.io.IOUtils;

public class DriveMixtapeMetricRecorder implements MixtapeMetricRecorder {
  /**
   * Class.toString yields "class " followed by the fully qualified name, and that string is the
   * source of every record made here.
   */
  private static final String SOURCE_NAME = DriveMixtapeMetricRecorder.class.toString();

  private final MetricsReporter mMetricsReporter;

  private final BusinessMetricReporter mBusinessMetricReporter;

  private final ContentResolver mContentResolver;

  public DriveMixtapeMetricRecorder(MetricsReporter metricsReporter,
                                    BusinessMetricReporter businessMetricReporter,
                                    ContentResolver contentResolver) {
    mMetricsReporter = metricsReporter;
    mBusinessMetricReporter = businessMetricReporter;
    mContentResolver = contentResolver;
  }

  @Override
  public final void addMetric(MixtapeMetric metric) {
    if (metric instanceof MixtapeMetric.Event) {
      final MixtapeMetric.Event event = (MixtapeMetric.Event) metric;
      mMetricsReporter.recordCount(SOURCE_NAME, event.mEventName, event.mCount);
    } else if (metric instanceof MixtapeMetric.Timer) {
      final MixtapeMetric.Timer timer = (MixtapeMetric.Timer) metric;
      final long durationMillis;
      // Both timestamps must be positive. For example, start 1000 and finish 1750 give 750 ms. If
      // either timestamp is zero or negative, the stored mDuration is used as is.
      if (timer.mStartTime > 0 && timer.mFinishTime > 0) {
        // if we have finish time, use it to calculate accurate duration
        durationMillis = timer.mFinishTime - timer.mStartTime;
      } else {
        // otherwise, if we have duration at all, use that
        durationMillis = timer.mDuration;
      }
      mMetricsReporter.recordTiming(SOURCE_NAME, timer.mEventName, durationMillis);
      /**
       * Record the business metric count of how many nodes on the user's account when the cloud
       * node table was synced at cold boot.
       */
      if ("ColdBoot".equals(timer.mEventName)) {
        Cursor cursor = null;
        try {
          // The account comes from the identity manager's current account, not from the metric, so
          // the count reflects whichever account is signed in now.
          String mapAccountId = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();
          // Uses the deprecated authority lookup, which depends on ApplicationScope's static
          // context.
          Uri contentUri = CloudNodesContract.Nodes.getContentUri(CloudDriveServiceClientManager.getCloudNodesProviderAuthority(),
                  mapAccountId);
          // A null projection and selection select every node row. The query runs on the thread
          // that reported the metric.
          cursor = mContentResolver.query(contentUri, null, null, null, null);
          if (cursor != null) {
            // Only the row count is used; a null cursor means no business metric is recorded.
            mBusinessMetricReporter.recordCounter(SOURCE_NAME, BusinessMetric.ColdBootAccountSize, cursor.getCount());
          }
        } finally {
          // Runs even when the query throws, and closeQuietly tolerates the cursor being null.
          IOUtils.closeQuietly(cursor);
        }
      }
    } else if (metric instanceof MixtapeMetric.Counter) {
      final MixtapeMetric.Counter counter = (MixtapeMetric.Counter) metric;
      mMetricsReporter.recordCount(SOURCE_NAME, counter.mCounterName, counter.mCount);
    }
  }
}
