/*
 * Adapts the generic metadata sync service to this app by supplying the per-account client, the
 * current account id, the node provider authority and a metrics recorder, all obtained from the
 * application scope. onCreate fills the two fields that the client and recorder getters return, so
 * those getters work only after it has run. Partial sync asks for folder nodes only, through one
 * list request with a kind filter. The nested recorder forwards each sync metric to the app's
 * metrics reporter under one source name. When a timer named "ColdBoot" arrives, it also counts
 * the account's locally stored node rows and reports that count as a business metric.
 */
package com.amazon.drive.cds;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.clouddrive.service.android.client.CloudDriveServiceClient;
import com.amazon.clouddrive.service.android.client.filters.NodeKindFilter;
import com.amazon.clouddrive.service.model.ListNodeRequest;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.mixtape.metrics.MixtapeMetric;
import com.amazon.mixtape.metrics.MixtapeMetricRecorder;
import com.amazon.mixtape.provider.CloudNodesContract;
import com.amazon.mixtape.service.MetadataSyncService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class DriveMetadataSyncService extends MetadataSyncService {
    private CloudDriveServiceClientManager mCDSClientManager;
    private MixtapeMetricRecorder mMixtapeMetricRecorder;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both fields stay null until this point, so getCloudDriveServiceClient and
        // getMixtapeMetricsRecorder return usable values only once onCreate has run.
        mCDSClientManager = ApplicationScope.getCloudDriveServiceClientManager();
        mMixtapeMetricRecorder = new DriveMixtapeMetricRecorder(ApplicationScope.getMetricsReporter(),
                ApplicationScope.getBusinessMetricReporter(),
                getContentResolver());
    }

    @Override
    protected MixtapeMetricRecorder getMixtapeMetricsRecorder() {
        return mMixtapeMetricRecorder;
    }

    @Override
    protected CloudDriveServiceClient getCloudDriveServiceClient(final String accountId) {
        // Delegates to the shared manager, which picks the client for the given account id;
        // nothing is cached in this service.
        return mCDSClientManager.getCloudDriveServiceClient(accountId);
    }

    @Override
    protected String getCurrentAccountId() {
        // Read from the identity manager on every call rather than stored in a field.
        return ApplicationScope.getIdentityManager().getAccount();
    }

    @Override
    protected List<ListNodeRequest> getPartialSyncListNodeRequests() {
        final List<ListNodeRequest> listNodeRequests = new ArrayList<>();
        final ListNodeRequest listNodeRequest = new ListNodeRequest();
        // The single request carries a folder-kind filter, so partial sync lists folders and not
        // other node kinds; for example, a drive holding 3 folders and 40 files yields a listing
        // of those 3.
        listNodeRequest.setFilters(NodeKindFilter.byFolder().buildFilterQuery());
        listNodeRequests.add(listNodeRequest);
        return listNodeRequests;
    }

    @Override
    protected String getCloudNodesProviderAuthority() {
        return CloudDriveServiceClientManager.getCloudNodesProviderAuthority();
    }

    public static class DriveMixtapeMetricRecorder implements MixtapeMetricRecorder {
        /**
         * Uses the outer service's simple name, so every metric from this recorder is filed under
         * "DriveMetadataSyncService" rather than under the recorder's own class name.
         */
        private static final String SOURCE_NAME = DriveMetadataSyncService.class.getSimpleName();
        private final MetricsReporter mMetricsReporter;
        private final BusinessMetricReporter mBusinessMetricReporter;
        private final ContentResolver mContentResolver;

        public DriveMixtapeMetricRecorder(final MetricsReporter metricsReporter,
                final BusinessMetricReporter businessMetricReporter,
                final ContentResolver contentResolver) {
            mMetricsReporter = metricsReporter;
            mBusinessMetricReporter = businessMetricReporter;
            mContentResolver = contentResolver;
        }


        @Override
        public void addMetric(final MixtapeMetric metric) {
            // Dispatches on the concrete metric subtype; a metric that is none of Event, Timer or
            // Counter is dropped without any record.
            if (metric instanceof MixtapeMetric.Event) {
                final MixtapeMetric.Event eventMetric = (MixtapeMetric.Event) metric;
                mMetricsReporter.recordCount(SOURCE_NAME,
                        eventMetric.getEventName(),
                        eventMetric.getCount());
            } else if (metric instanceof MixtapeMetric.Timer) {
                final MixtapeMetric.Timer timerMetric = (MixtapeMetric.Timer) metric;
                mMetricsReporter.recordTiming(SOURCE_NAME,
                        timerMetric.getEventName(),
                        timerMetric.getDuration());
                // Runs the account-size query synchronously on the thread that delivered the
                // timer, after the timing itself is recorded.
                if ("ColdBoot".equals(timerMetric.getEventName())) {
                    recordColdBootAccountSizeMetric();
                }
            } else if (metric instanceof MixtapeMetric.Counter) {
                final MixtapeMetric.Counter counterMetric = (MixtapeMetric.Counter) metric;
                mMetricsReporter.recordCount(SOURCE_NAME,
                        counterMetric.getCounterName(), counterMetric.getCount());
            }
        }

        /**
         * Determines and records the size of the account.
         */
        private void recordColdBootAccountSizeMetric() {
            // Starts as null so the finally block can still run if building the URI or the query
            // throws; closeQuietly accepts null and swallows close errors.
            Cursor cursor = null;
            try {
                final Uri uri = CloudNodesContract.Nodes.getContentUri(
                        CloudDriveServiceClientManager.getCloudNodesProviderAuthority(),
                        ApplicationScope.getAccountId());
                // A null projection, selection and sort select every column of every node row, so
                // getCount is the total number of nodes stored locally for this account, e.g. 250
                // rows gives a counter of 250.
                cursor = mContentResolver.query(uri, null, null, null, null);
                // When the provider returns no cursor, no metric is recorded.
                if (null != cursor) {
                    mBusinessMetricReporter.recordCounter(SOURCE_NAME,
                            BusinessMetric.ColdBootAccountSize, cursor.getCount());
                }
            } finally {
                IOUtils.closeQuietly(cursor);
            }
        }

        /**
         * Every metric is forwarded immediately in addMetric, so nothing is buffered here to
         * submit.
         */
        @Override
        public void submitMetrics(MetricSubmitter metricSubmitter) {
            // noop
        }

        @Override
        public void submitAggregateMetrics(MetricSubmitter metricSubmitter) {
            // noop
        }
    }
}
