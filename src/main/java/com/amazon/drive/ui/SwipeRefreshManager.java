/*
 * Runs pull-to-refresh for one folder's list. Pulling either binds to DriveSyncService to watch a
 * sync, once ColdBootHelperService reports cold boot finished, or else starts a list-nodes request
 * for the folder through ColdBootHelperService. The spinner stops when the watched sync goes from
 * SYNCING to STOPPED, or when the list request returns any code except -1, which opens an error
 * dialog instead. A scroll listener allows pulling only when the list is empty or its first item
 * is fully visible. The host forwards onPause, onResume and onDestroyView so the spinner animation
 * and listeners follow its lifecycle.
 */
package com.amazon.drive.ui;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.animation.Animation;

import com.amazon.drive.cds.DriveSyncService;
import com.amazon.drive.cds.SyncManager;
import com.amazon.drive.service.ColdBootHelperService;
import com.amazon.drive.service.ListNodeResultReceiver;
import com.amazon.drive.view.SingleRefreshSwipeRefreshLayout;

public class SwipeRefreshManager implements SwipeRefreshLayout.OnRefreshListener, SyncManager.SyncStateListener,
        ListNodeResultReceiver.ListNodeResultListener {

    private static final String TAG = SwipeRefreshManager.class.toString();

    private final FragmentManager mFragmentManager;
    private final String mParentNodeId;

    private SyncManager mSyncManager;
    private SingleRefreshSwipeRefreshLayout mSwipeRefreshLayout;
    private SyncManager.DisplayedSyncState mPreviousSyncState;
    private ListNodeResultReceiver mListNodeResultListener;
    private Animation mAnimation;
    private final Context mContext;

    /**
     * The constructor registers this object as the layout's refresh listener and as the
     * SyncManager's state listener, and hooks the scroll listener into the list.
     */
    public SwipeRefreshManager(Context context, FragmentManager fragmentManager, SingleRefreshSwipeRefreshLayout swipeRefreshLayout, RecyclerView recyclerView, String parentId) {
        mContext = context;
        mSyncManager = new SyncManager(context, this);
        mSwipeRefreshLayout = swipeRefreshLayout;
        mParentNodeId = parentId;
        mFragmentManager = fragmentManager;
        mSwipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(mOnScrollListener);
    }

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            final int count = recyclerView.getAdapter().getItemCount();
            final LinearLayoutManager manager = (LinearLayoutManager)recyclerView.getLayoutManager();
            // For example, an empty list or one whose first item is fully visible allows pulling;
            // once item 0 is even partly scrolled away, pulling is disabled.
            final boolean isEnabled = count == 0 || (count > 0 && manager.findFirstCompletelyVisibleItemPosition() == 0);

            //Only enable swipe to refresh when list view is at the top or when list is empty.
            mSwipeRefreshLayout.setEnabled(isEnabled);
        }
    };

    public void onPause() {
        // The running spinner animation is saved and stopped while paused.
        mAnimation = mSwipeRefreshLayout.getAnimation();
        mSwipeRefreshLayout.clearAnimation();
    }

    public void onResume() {
        // The saved animation restarts only if a refresh is still showing when the host resumes.
        if (mSwipeRefreshLayout.mRefreshing && mAnimation != null) {
            mSwipeRefreshLayout.startAnimation(mAnimation);
        }
    }


    public void onDestroyView() {
        // Sync updates stop here, and a list request still in flight no longer reaches this object
        // once the view is destroyed.
        mSyncManager.stopListener();
        if (mListNodeResultListener != null) {
            mListNodeResultListener.mListener = null;
        }
    }

    @Override
    public void onRefresh() {
        if (ColdBootHelperService.isColdBootFinished()) {
//          Bind to the sync service to observe the sync.
            Log.d(TAG, "starting sync");
            final Intent intent = new Intent(mSyncManager.mApplicationContext, DriveSyncService.class);
            intent.setAction("com.amazon.mixtape.sync.service.BIND_FOR_OBSERVER");
            // The binding is started on the SyncManager's own connection, and bindService's result
            // is kept in mIsBound.
            mSyncManager.mIsBound = mSyncManager.mApplicationContext.bindService(intent, mSyncManager.mConnection, Context.BIND_AUTO_CREATE);
        } else {
//        We need to start list node.
            Log.d(TAG, "starting list nodes");
            // The Handler is created on the calling thread, so list results are delivered back on
            // that thread.
            mListNodeResultListener = new ListNodeResultReceiver(new Handler());
            mListNodeResultListener.mListener = this;
            mContext.startService(ColdBootHelperService.getListIntent(mContext, mParentNodeId, mListNodeResultListener));
        }
    }

    @Override
    public void onSyncStateChanged(SyncManager.DisplayedSyncState newSyncState) {
        // Set "refreshing" to false only when syncing was previously in progress and is now stopped
        // and when the refresh has been manually triggered.
        if (mSwipeRefreshLayout.mRefreshing
                && SyncManager.DisplayedSyncState.SYNCING == mPreviousSyncState
                && newSyncState == SyncManager.DisplayedSyncState.STOPPED) {
            // Posted to the layout so the spinner is changed on its UI thread; the sync listener
            // also stops here, once the refresh is over.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSyncManager.stopListener();
                }
            });
        }

        // Recorded on every call, so the next call can detect a SYNCING to STOPPED transition.
        mPreviousSyncState = newSyncState;
    }

    @Override
    public void onListNodeResult(int resultCode) {
        if (mSwipeRefreshLayout.mRefreshing) {
            // Results only matter while the spinner is showing; -1 opens the error dialog and
            // leaves the spinner running, and any other code stops it.
            if (resultCode != -1) {
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            } else {
                ListErrorDialog d = ListErrorDialog.newInstance(mParentNodeId, mListNodeResultListener);
                d.show(mFragmentManager, null);
            }
        }
    }
}
