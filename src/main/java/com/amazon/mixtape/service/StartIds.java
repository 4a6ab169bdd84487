package com.amazon.mixtape.service;

import android.app.Service;

import java.util.Collection;
import java.util.HashSet;

/**
 * Integer set structure to contain and stop a service from running which
 * is intended for StartService() and StopSelf() calls.
 */
class StartIds {
    private Collection<Integer> mIds = new HashSet<Integer>();
    private int mMostRecentStartId;
    private Service mService;

    public StartIds(Service service) {
        mService = service;
    }

    /**
     * Adds an ID and keeps track of the maximum added value.
     * @param id The int to add
     */
    public synchronized void add(int id) {
        mIds.add(id);
        // Keep the highest id so stopSelf targets the newest start; stopSelf(int) does nothing if
        // a later start id has since arrived.
        mMostRecentStartId = Math.max(mMostRecentStartId, id);
    }

    /**
     * Removes an ID and stops the service if there are no ids remaining.
     * @param id The id to remove
     */
    public synchronized void remove(int id) {
        // Removing an id that was never added still stops the service once the set is empty.
        mIds.remove(id);
        if (mIds.isEmpty()) {
            // All the start ids are stale, stop self
            mService.stopSelf(mMostRecentStartId);
        }
    }
}
