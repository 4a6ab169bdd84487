/*
 * Drives uploads through the Mixtape upload service. Each account gets a lazily built set holding
 * one manual-upload queue. Queues are blocked on non-Wi-Fi, non-ethernet connections when WAN
 * upload is disabled, and a cleanup runs after each completed upload. onCreate relies on
 * super.onCreate having created the request observer, then registers this service as its
 * background listener. A static helper starts the service with a subscription-refresh request for
 * the current account.
 */
package com.amazon.drive.cds;

import android.content.Context;
import android.content.Intent;

import com.amazon.clouddrive.extended.AmazonCloudDriveExtended;
import com.amazon.clouddrive.extended.model.NodeExtended;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.identity.IdentityManager;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.service.UploadCleanupService;
import com.amazon.drive.util.UploadSettingsManager;
import com.amazon.mixtape.metrics.MixtapeMetricRecorder;
import com.amazon.mixtape.upload.MixtapeBlockers;
import com.amazon.mixtape.upload.OnUploadRequestStateChangeListener;
import com.amazon.mixtape.upload.QueueBlockUtilities;
import com.amazon.mixtape.upload.UploadErrorCode;
import com.amazon.mixtape.upload.UploadQueue;
import com.amazon.mixtape.upload.UploadRequest;
import com.amazon.mixtape.upload.UploadService;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DriveUploadService extends UploadService implements OnUploadRequestStateChangeListener {

    private DriveMixtapeMetricRecorder mMixtapeMetricRecorder;

    /**
     * Does nothing when no account is registered; otherwise it starts this service with action
     * "refresh_subscription" and the current account id under "account_id".
     */
    public static void refreshSubscriptionInformation() {
        IdentityManager identityManager = ApplicationScope.getIdentityManager();
        if (identityManager.isAccountRegistered()) {
            Context context = ApplicationScope.mContext;
            final String currentAccountId = identityManager.getMAPAccountSharedPref();
            Intent refreshUsageData = new Intent(context, DriveUploadService.class);
            refreshUsageData.setAction("refresh_subscription");
            refreshUsageData.putExtra("account_id", currentAccountId);
            context.startService(refreshUsageData);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The observer must have been created by super.onCreate; failing here surfaces a wrong
        // call order immediately instead of as a later null dereference.
        if (mUploadRequestObserver == null) {
            throw new IllegalStateException("Call to #setBackgroundListener happened before super#onCreate().");
        }
        // Registers this service as the observer's background listener, so the
        // onQueued-through-onUploadSidelined callbacks below receive request state changes.
        mUploadRequestObserver.mBackgroundListener.set(this);
        mMixtapeMetricRecorder = new DriveMixtapeMetricRecorder(MetricsReporter.getInstance(ApplicationScope.mContext), ApplicationScope.getBusinessMetricReporter(),
                getContentResolver());
    }

    @Override
    public final String getUploadProviderAuthority() {
        return CloudDriveServiceClientManager.getCloudNodesProviderAuthority(this);
    }

    @Override
    public final String getCurrentAccountId() {
        return ApplicationScope.getIdentityManager().getMAPAccountSharedPref();
    }

    @Override
    public final AmazonCloudDriveExtended getAmazonCloudDriveExtendedClient(String accountId) {
        return ApplicationScope.getCloudDriveServiceClientManager().getCloudDriveServiceClient(accountId);
    }

    /**
     * Returns the upload queues of the given account, creating its manual upload queue on first use.
     */
    @Override
    public final Set<UploadQueue> getUploadQueues(String accountId) {
        // Check-then-create without a lock: putIfAbsent lets only one racing thread's set win, and
        // the loser switches to the stored set, so every caller sees the same queues.
        Set<UploadQueue> uploadQueues = mQueueMap.get(accountId);
        if (uploadQueues == null) {
            uploadQueues = new LinkedHashSet<>();
            uploadQueues.add(new UploadQueue("manual_upload", accountId));
            Set<UploadQueue> existing = mQueueMap.putIfAbsent(accountId, uploadQueues);
            if (existing != null) {
                uploadQueues = existing;
            }
        }
        return uploadQueues;
    }

    /**
     * To maintain the per-account {@link UploadQueue}s, we keep a map of account ID to upload queue.
     */
    private final ConcurrentHashMap<String, Set<UploadQueue>> mQueueMap = new ConcurrentHashMap<>();

    @Override
    public final MixtapeMetricRecorder getMixtapeMetricsRecorder() {
        return mMixtapeMetricRecorder;
    }

    @Override
    public final Set<String> getBlockers(final UploadQueue queue, final QueueBlockUtilities blockUtilities) {
        final MixtapeBlockers.QueueBlockers wanBlocker;
        if(!UploadSettingsManager.isWANUploadEnabled()) {
            // For example, connected on cellular gives the WAN blocker. Wi-Fi, ethernet or no
            // connection at all fall through to the superclass blockers.
            if (blockUtilities.mNetworkState.isConnected && !blockUtilities.mNetworkState.isWifi &&
                    !blockUtilities.mNetworkState.isEthernet) {
                wanBlocker = MixtapeBlockers.QueueBlockers.WAN;
            }
            else {
                wanBlocker = null;
            }
            if(wanBlocker != null) {
                // Returns only the WAN blocker; the superclass blockers are not consulted or
                // merged in this case.
                return Collections.singleton(wanBlocker.name());
            }
        }
        return super.getBlockers(queue, blockUtilities);
    }

    @Override
    public final void onQueued(final UploadRequest uploadRequest) {
        // NO OP
    }

    @Override
    public final void onUploadProgressUpdate(final UploadRequest uploadRequest, final long bytesComplete,
            final long bytesTotal) {
        // NO OP
    }

    @Override
    public final void onUploadCompleted(UploadRequest uploadRequest, NodeExtended node) {
        // Cleanup is keyed by the path of the uploaded file's URI. The remaining state callbacks
        // deliberately do nothing.
        UploadCleanupService.handleCleanup(uploadRequest.mFileUri.getPath());
    }

    @Override
    public final void onUploadBlocked(UploadRequest uploadRequest, Set<String> blockers) {
        // NO OP
    }

    @Override
    public final void onUploadSidelined(final UploadRequest uploadRequest, final UploadErrorCode code) {
        // NO OP
    }
}
