/*
 * Starts metadata syncs on a background thread and relays the sync service's state to a listener
 * as either SYNCING or STOPPED. A caller binds the sync service with mConnection; on connection
 * the state observer is registered and a first sync is requested. stopListener undoes that
 * registration and unbinds. A service disconnect removes the observer and reports STOPPED.
 * startMetadataSync can also request a sync directly, without binding.
 */
package com.amazon.drive.cds;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.mixtape.sync.MixtapeSyncService;
import com.amazon.mixtape.sync.SyncStateObserver;

public class SyncManager {
    private static final String TAG = SyncManager.class.toString();
    private static final String METRIC_SOURCE = SyncManager.class.getSimpleName();
    private MixtapeSyncService.SyncServiceBinder mService;
    /**
     * Set only by onServiceConnected and cleared by stopListener, where it decides whether
     * unbinding happens.
     */
    public boolean mIsBound = false;
    public Context mApplicationContext;
    private SyncStateListener mListener;

    public enum DisplayedSyncState {
        SYNCING,
        STOPPED
    }

    public interface SyncStateListener {
        void onSyncStateChanged(final DisplayedSyncState displayedSyncState);
    }

    /**
     * Keeps account creation and the sync request off the calling thread, which is the main thread
     * when the sync is started from onServiceConnected.
     */
    private static final class StartSyncThread extends Thread {
        private final Context mContext;

        public StartSyncThread(Context context) {
            mContext = context;
        }

        public void run() {
            // Without a registered account no sync is requested; the attempt is counted as
            // SYNC_RUN_WITHOUT_ACCOUNT with a count of 1.
            if (ApplicationScope.getIdentityManager().isAccountRegistered()) {
                final Account account = SyncAccount.createSyncAccount(mContext);

                // Pass the settings flags by inserting them in a bundle
                Bundle settingsBundle = new Bundle();
                // The manual and expedited extras ask the sync framework to run this sync now
                // instead of waiting for normal scheduling. Manual also overrides the user's
                // auto-sync setting.
                settingsBundle.putBoolean(
                        ContentResolver.SYNC_EXTRAS_MANUAL, true);
                settingsBundle.putBoolean(
                        ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                /*
                 * Request the sync for the default account, authority, and
                 * manual sync settings
                 */
                ContentResolver.requestSync(account,
                        mContext.getString(R.string.mixtape_provider_content_authority),
                        settingsBundle);
            } else {
                MetricsReporter.getInstance(ApplicationScope.mContext)
                        .recordCount(
                                METRIC_SOURCE,
                                Metric.SYNC_RUN_WITHOUT_ACCOUNT,
                                1L);
            }
        }
    }

    /**
     * Initiate sync manually.
     */
    public static void startMetadataSync(Context context) {
        // Each call starts a new thread and issues its own sync request; nothing here merges
        // repeated calls.
        new StartSyncThread(context).start();
    }

    /**
     * Does not bind the service; binding with mConnection is left to the caller. listener may be
     * null, in which case state changes are dropped.
     */
    public SyncManager(Context applicationContext, SyncStateListener listener) {
        mApplicationContext = applicationContext;
        mListener = listener;
    }

    public final void stopListener() {
    // Observer removal and unbinding happen only while bound.
    if (mIsBound) {
      // unbindService throws IllegalArgumentException for a connection that is not bound, so the
      // guard keeps a repeated stopListener call from failing.
      MixtapeSyncService.SyncServiceBinder.removeSyncStateObserver(mStateObserver);
      mApplicationContext.unbindService(mConnection);
      mIsBound = false;
    }
  }

    public final ServiceConnection mConnection =
            new ServiceConnection() {
                @Override
                public final void onServiceConnected(
                        final ComponentName className, final IBinder iBinder) {
                    // The binder is cast to the sync service's binder type. The observer
                    // registration methods used here are static on that class.
                    mService = ((MixtapeSyncService.SyncServiceBinder) iBinder);
                    mIsBound = true;
                    MixtapeSyncService.SyncServiceBinder.addSyncStateObserver(mStateObserver);

                    // This will initiate the first sync after it's connected
                    SyncManager.startMetadataSync(mApplicationContext);
                }

                @Override
                public final void onServiceDisconnected(final ComponentName className) {
                    // The service dropped, so the observer is removed and the listener, if any, is
                    // told that sync has stopped.
                    MixtapeSyncService.SyncServiceBinder.removeSyncStateObserver(mStateObserver);
                    if (mListener != null) {
                        mListener.onSyncStateChanged(SyncManager.DisplayedSyncState.STOPPED);
                    }
                }
            };

    private final SyncStateObserver mStateObserver =
            new SyncStateObserver() {
                @Override
                public final void onSyncStateChanged(final int syncState) {
                    // Maps each raw state to one of the two displayed states and forwards it only
                    // when a listener was given.
                    final SyncManager.DisplayedSyncState displayedSyncState = getDisplayedSyncState(syncState);
                    if (mListener != null) {
                        mListener.onSyncStateChanged(displayedSyncState);
                    }
                }

                private SyncManager.DisplayedSyncState getDisplayedSyncState(final int syncState) {
                    switch (syncState) {
                        // 1 is the syncing state; every other state is shown as stopped.
                        case 1:
                            return SyncManager.DisplayedSyncState.SYNCING;

                        default:
                            return SyncManager.DisplayedSyncState.STOPPED;
                    }
                }
            };
}
