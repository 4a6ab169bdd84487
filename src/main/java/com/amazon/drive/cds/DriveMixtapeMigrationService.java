/*
 * Supplies the Mixtape migration service with a metric recorder wired to the app's reporters and
 * this service's content resolver.
 */
package com.amazon.drive.cds;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.mixtape.metrics.MixtapeMetricRecorder;
import com.amazon.mixtape.migration.MixtapeMigrationService;

public class DriveMixtapeMigrationService extends MixtapeMigrationService {

  @Override
  public final MixtapeMetricRecorder getMixtapeMetricRecorder() {
    // A fresh recorder is built on every call rather than cached.
    return new DriveMixtapeMetricRecorder(MetricsReporter.getInstance(ApplicationScope.mContext), ApplicationScope.getBusinessMetricReporter(), getContentResolver());
  }
}
