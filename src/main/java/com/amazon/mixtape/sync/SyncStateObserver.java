/*
 * Callback receiving a new sync state as an int value.
 */
package com.amazon.mixtape.sync;

public interface SyncStateObserver {

    void onSyncStateChanged(final int syncState);
}
