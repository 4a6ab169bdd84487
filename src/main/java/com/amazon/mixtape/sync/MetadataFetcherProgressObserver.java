/*
 * Receives metadata fetch progress as a total count, current-count updates and a completion
 * signal.
 */
package com.amazon.mixtape.sync;

interface MetadataFetcherProgressObserver {

    void setTotalCount(long totalCount);

    void updateCurrentCount(long count);

    void setCurrentCount(long currentCount);

    void notifyComplete();
}
