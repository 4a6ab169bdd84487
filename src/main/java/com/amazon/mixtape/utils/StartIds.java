package com.amazon.mixtape.utils;

import android.app.Service;

import java.util.Collection;
import java.util.HashSet;

/**
 * Support structure for tracking the start ids of a service's outstanding requests.
 */
public final class StartIds {
    private Collection<Integer> mIds = new HashSet<Integer>();
    private int mMostRecentStartId;
    private Service mService;

    /**
     * Create a tracker for the requests of the given service.
     * @param inService Service we're tracking the work for.
     */
    public StartIds(final Service inService) {
        mService = inService;
    }

    /**
     * Track a request from {@link android.app.Service#onStartCommand(android.content.Intent, int, int)}.
     * @param startId startId for an onStartCommand.
     */
    public final synchronized void add(final int startId) {
        mIds.add(startId);
        // The highest id is kept because stopSelf(int) only stops the service when given the most
        // recent start id.
        mMostRecentStartId = Math.max(mMostRecentStartId, startId);
    }

    /**
     * Remove a request from the tracking collection. If there are no more requests left,
     * the service is stopped with the most recent start id.
     * @param thisServicesLatestStartId The start id of the finished request.
     */
    public final synchronized void remove(final int thisServicesLatestStartId) {
        // Removing an id that was never added still stops the service if the set is empty.
        mIds.remove(thisServicesLatestStartId);
        if (mIds.isEmpty()) {
            mService.stopSelf(mMostRecentStartId);
        }
    }
};
