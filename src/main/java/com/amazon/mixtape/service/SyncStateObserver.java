package com.amazon.mixtape.service;

public interface SyncStateObserver {
    /**
     * Values passed as newState to onSyncStateChanged.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_ERRORED = 2;

    /**
     * Called when sync state changes.
     * @param newState The state
     */
    public void onSyncStateChanged(int newState);
}
