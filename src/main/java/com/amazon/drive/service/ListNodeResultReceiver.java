package com.amazon.drive.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * This is the broadcaster to let the client fragments know when the service has finished. This is a
 * wrapper for the ResultReceiver implementation in the Android SDK.
 */
public class ListNodeResultReceiver extends ResultReceiver {

    /**
     * Return code for when the node has been listed and it has children.
     */
    public static final int LIST_NODE_KEEP_OPEN = 1;

    /**
     * Return code for when the node has been listed and it is empty.
     */
    public static final int LIST_NODE_CLOSE_OPEN = 0;

    /**
     * Return code for when listing the node failed.
     */
    public static final int LIST_NODE_ERROR = -1;

    /**
     * Return code for when the user has already finished the cold boot of their data.
     */
    public static final int LIST_NODE_COLD_BOOT_FINISH = 3;

    /**
     * The interface that the receiver will use to report results back to.
     */
    public static interface ListNodeResultListener {

        /**
         * A list node result is available.
         * 
         * @param resultCode
         *            The result of the request. Either done loading, or error when loading.
         */
        public void onListNodeResult(final int resultCode);

    }

    /**
     * The listener who will receive the result of the list node request.
     */
    public ListNodeResultListener mListener;

    /**
     * With a non-null handler, onReceiveResult is posted to that handler's thread. With null, it
     * runs on whichever thread delivers the result.
     */
    public ListNodeResultReceiver(final Handler handler) {
        super(handler);
    }

    @Override
    public void onReceiveResult(final int resultCode, final Bundle resultData) {
        // Send the result to the listener
        if (mListener != null) {
            // With no listener attached, as after onDestroyView, the result is dropped.
            mListener.onListNodeResult(resultCode);
        }
    }

}
