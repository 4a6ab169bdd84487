package com.amazon.mixtape.upload;

/**
* Utility for determining if the Queue should be blocked from doing work.
*
 */
public final class QueueBlockUtilities {

    /**
     * @param networkState used for determining which upload types can be permitted to continue
     */
    QueueBlockUtilities(final NetworkState networkState) {
        // The network state is a snapshot taken when that NetworkState was built.
        mNetworkState = networkState;
    }

    public final NetworkState mNetworkState;
}
