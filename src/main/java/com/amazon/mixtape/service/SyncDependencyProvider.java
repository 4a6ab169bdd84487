/*
 * Supplies a sync with its metric recorder, a Cloud Drive client per account, the list-node
 * requests for a partial sync, and whether progress reporting is on.
 */
package com.amazon.mixtape.service;

import com.amazon.clouddrive.service.android.client.CloudDriveServiceClient;
import com.amazon.clouddrive.service.model.ListNodeRequest;
import com.amazon.mixtape.metrics.MixtapeMetricRecorder;

import java.util.List;

interface SyncDependencyProvider {
    MixtapeMetricRecorder getMixtapeMetricsRecorder();
    CloudDriveServiceClient getCloudDriveServiceClient(String accountId);
    List<ListNodeRequest> getPartialSyncListNodeRequests();
    boolean isSyncProgressEnabled();
}
