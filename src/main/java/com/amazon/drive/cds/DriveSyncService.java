/*
 * Connects the Mixtape sync service to the app. onCreate takes the shared client manager and
 * builds a metric recorder. The manager then serves the per-account cloud clients, and
 * DriveMixtapeMigrationService is named as the migration service.
 */
package com.amazon.drive.cds;

import com.amazon.clouddrive.extended.AmazonCloudDriveExtended;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.mixtape.metrics.MixtapeMetricRecorder;
import com.amazon.mixtape.migration.MixtapeMigrationService;
import com.amazon.mixtape.sync.MixtapeSyncService;

public class DriveSyncService extends MixtapeSyncService {

  private MixtapeMetricRecorder mMixtapeMetricRecorder;
  private CloudDriveServiceClientManager mCDSClientManager;

  @Override
  public void onCreate() {
    // super.onCreate runs first, and the fields are set only afterwards, so the getters below
    // return null if called before onCreate.
    super.onCreate();
    mCDSClientManager = ApplicationScope.getCloudDriveServiceClientManager();
    mMixtapeMetricRecorder = new DriveMixtapeMetricRecorder(MetricsReporter.getInstance(ApplicationScope.mContext),
        ApplicationScope.getBusinessMetricReporter(), getContentResolver());
  }

  @Override
  public final MixtapeMetricRecorder getMixtapeMetricsRecorder() {
    return mMixtapeMetricRecorder;
  }

  @Override
  public final AmazonCloudDriveExtended getAmazonCloudDriveExtendedClient(String accountId) {
    // Each account's client comes from the shared manager, so sync reuses the same client instance
    // as uploads for that account.
    return mCDSClientManager.getCloudDriveServiceClient(accountId);
  }

  @Override
  public final Class<? extends MixtapeMigrationService> getMixtapeMigrationServiceClass() {
    return DriveMixtapeMigrationService.class;
  }
}
