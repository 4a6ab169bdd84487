/*
 * Holds upload status for one media type: two long sizes and an auto-save flag, with a total order
 * over them. compareTo orders by upload queue size, then by the flag with inactive before active,
 * then by backlog size. equals is compareTo returning 0, so equality means all three fields match.
 * There is no superclass state involved.
 */
package com.amazon.clouddrive.service.model;

public class MediaTypeUploadStatus implements Comparable<MediaTypeUploadStatus> {
    /**
     * Primitive fields default to 0 and false, so an object that was never set compares equal to
     * another unset one.
     */
    private long uploadQueueSize;
    private boolean isAutoSaveActive;
    private long backlogSize;

    public long getUploadQueueSize() {
        return uploadQueueSize;
    }

    public void setUploadQueueSize(long uploadQueueSize) {
        this.uploadQueueSize = uploadQueueSize;
    }

    public boolean isIsAutoSaveActive() {
        return isAutoSaveActive;
    }

    public void setIsAutoSaveActive(boolean isAutoSaveActive) {
        this.isAutoSaveActive = isAutoSaveActive;
    }

    public long getBacklogSize() {
        return backlogSize;
    }

    public void setBacklogSize(long backlogSize) {
        this.backlogSize = backlogSize;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Each long is cast to int, keeping only its low 32 bits, and the parts are summed: queue
        // 3, active, backlog 5 gives 1 + 3 + 1 + 5 = 10.
        result = result + (int) getUploadQueueSize();
        result = result + (isIsAutoSaveActive() ? 1 : 0);
        result = result + (int) getBacklogSize();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;

        if (o != this) {
            if (o instanceof MediaTypeUploadStatus) {
                result = (compareTo((MediaTypeUploadStatus)o) == 0);
            } else {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int compareTo(MediaTypeUploadStatus o) {
        int result = -1;

        // A null argument yields -1 instead of an exception.
        if (o == null) {
            result = -1;
        } else if (o == this) {
            result = 0;
        } else {
            MediaTypeUploadStatus other = o;

            // Queue size is the primary key: 2 versus 7 returns -1 before the flag or backlog are
            // looked at.
            if (getUploadQueueSize() < other.getUploadQueueSize()) {
                result = -1;
            } else if (getUploadQueueSize() > other.getUploadQueueSize()) {
                result = 1;
            } else if (! isIsAutoSaveActive() && other.isIsAutoSaveActive() ) {
                result = -1;
            } else if (isIsAutoSaveActive() && ! other.isIsAutoSaveActive()) {
                result = 1;
            } else {
                // Backlog size is the last key; only when it also ties is the result 0, which
                // equals relies on.
                if (getBacklogSize() < other.getBacklogSize()) {
                    result = -1;
                } else if (getBacklogSize() > other.getBacklogSize()) {
                    result = 1;
                } else {
                    result = 0;
                }
            }
        }

        return result;
    }

}
