package com.amazon.drive.service;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.amazon.drive.ui.ListErrorDialog;

/**
 * Controller for managing a spinner while the account performs a cold boot.
 * The controller will show the spinner when the content for which cold booting
 * is being performed is empty, and it will remove the spinner when the folder
 * appears non-empty, or when the folder has been listed and is still empty.
 */
public final class ColdBootSpinnerController implements ListNodeResultReceiver.ListNodeResultListener {
    
    /**
     * The loading view is hidden only once the listing has reported and the load has finished.
     * Empty content hides it only when the listing reported an empty folder or the cold boot was
     * already done.
     */
    private boolean mContentListed = false;
    private boolean mContentDisplayed = false;
    private boolean mContentEmpty = false;
    private boolean mShouldDisplayIfEmpty = false;
    
    private String mParentNodeId;
    private View mLoadingView;
    private FragmentManager mFragmentManager;
    private Context mContext;
    private ListNodeResultReceiver mListNodeResultListener;

    /**
     * Should be called in the parent's onViewCreated method. The visibility
     * of the loading view will be set accordingly.
     */
    public final void onCreateView(final Context context, final FragmentManager fragmentManager,
            final View loadingView, final String parentNodeId) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mLoadingView = loadingView;
        mParentNodeId = parentNodeId;
        // Check whether the cold boot has finished for this account
        if (!ColdBootHelperService.isColdBootFinished()) {
            // Check if the current folder has already been listed
            if (ColdBootHelperService.isNodeListed(mParentNodeId)) {
                // Already listed, the loading screen can go once the content is loaded
                onNodesListed(true);
            } else {
                // This is the only place the controller shows the loading view. When the cold boot
                // is finished, its visibility is left unchanged and no listing starts.
                mLoadingView.setVisibility(View.VISIBLE);
            }
            // A Handler created here binds to the calling thread's looper, so results arrive on
            // that thread.
            mListNodeResultListener = new ListNodeResultReceiver(new Handler());
            mListNodeResultListener.mListener = this;
            // Start a service to list the contents of the folder
            final Intent listIntent = ColdBootHelperService.getListIntent(mContext, mParentNodeId,
                    mListNodeResultListener);
            mContext.startService(listIntent);
        }
    }
    
    /**
     * Should be called from the onDestroyView() method when implemented as a fragment.
     */
    public final void onDestroyView() {
        // Reset our listener receiver
        if (mListNodeResultListener != null) {
            // The service may still send a result after this, but it is dropped by the receiver.
            mListNodeResultListener.mListener = null;
            mFragmentManager = null;
        }
    }
    
    /**
     * Called when the nodes for this folder have been listed (or if the
     * cold boot is complete).
     */
    private void onNodesListed(final boolean shouldDisplayIfEmpty) {
        mContentListed = true;
        mShouldDisplayIfEmpty = shouldDisplayIfEmpty;
        removeLoadingScreenIfReady();
    }
    
    /**
     * Should be called when the content of the client has been loaded.
     */
    public final void onLoadFinished(final boolean contentEmpty) {
        mContentDisplayed = true;
        mContentEmpty = contentEmpty;
        removeLoadingScreenIfReady();
    }
    
    /**
     * If it is the right time, remove the loading screen and display the
     * content instead. Can be called from onListNodeResult() or onLoadFinished();
     */
    private void removeLoadingScreenIfReady() {
        // This is equivalent to: not empty, or empty with mShouldDisplayIfEmpty set.
        if (mContentListed && mContentDisplayed && (!mContentEmpty || (mContentEmpty && mShouldDisplayIfEmpty))) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the result of the list nodes request is ready.
     */
    @Override
    public final void onListNodeResult(final int resultCode) {
        // Passing false keeps the spinner over an empty load until content shows up.
        if (resultCode == ListNodeResultReceiver.LIST_NODE_KEEP_OPEN) {
            // We have completed the listing for this request, display content if it is non-empty
            onNodesListed(false);
        } else if (resultCode == ListNodeResultReceiver.LIST_NODE_CLOSE_OPEN) {
            // This folder is empty, stop loading
            onNodesListed(true);
        } else if (resultCode == ListNodeResultReceiver.LIST_NODE_ERROR) {
            // There has been an error while listing the folder, show a dialog and allow the
            // customer to retry
            final ListErrorDialog dialog = ListErrorDialog.newInstance(mParentNodeId, mListNodeResultListener);
            // commitAllowingStateLoss lets the dialog be added after state was saved, at the cost
            // of losing it on restore. The dialog gets the same receiver, so a retry reports back
            // here.
            final FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.add(dialog, null);
            ft.commitAllowingStateLoss();
        } else if (resultCode == ListNodeResultReceiver.LIST_NODE_COLD_BOOT_FINISH) {
            // Start looking through all the content (the user has performed a previous cold boot)
            onNodesListed(true);
        }
    }
    
}
