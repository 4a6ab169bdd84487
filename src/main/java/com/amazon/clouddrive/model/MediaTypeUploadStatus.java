/*
 * Value holding an upload queue size, an auto-save flag and a backlog size for one media type. The
 * ordering sorts by queue size, then flag, then backlog. equals and the raw Comparable entry both
 * route into the private typed compareTo.
 */
package com.amazon.clouddrive.model;

public final class MediaTypeUploadStatus implements java.lang.Comparable {

    public long uploadQueueSize;

    public boolean isAutoSaveActive;

    public long backlogSize;

    @java.lang.Override()
    public int compareTo(final java.lang.Object obj) {
        // The cast makes the private typed overload handle the call. An object of another type
        // throws ClassCastException, and null passes through and returns -1.
        return compareTo((MediaTypeUploadStatus) obj);
    }

    @java.lang.Override()
    public int hashCode() {
        int hash = 1;
        // The long is cast to int, which keeps only its low 32 bits; for example, 4294967297
        // contributes 1.
        hash += ((int) this.uploadQueueSize);
        hash += (isAutoSaveActive == false? 0: 1);
        hash += ((int) this.backlogSize);
        return hash;
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        if (obj == this)    return true;
        if (!(obj instanceof MediaTypeUploadStatus)) {
            return false;
        }
        return compareTo((MediaTypeUploadStatus) obj) == 0;
    }

    private int compareTo(final com.amazon.clouddrive.model.MediaTypeUploadStatus that) {
        if (that == null)    return -1;
        if (that == this)    return 0;
        {
            final long e1 = this.uploadQueueSize, e2 = that.uploadQueueSize;
            if (e1 < e2)    return -1;
            if (e1 > e2)    return 1;
        }
        {
            final boolean e1 = this.isAutoSaveActive, e2 = that.isAutoSaveActive;
            // An inactive flag sorts before an active one.
            if (e1 != e2)    return e1? 1: -1;
        }
        {
            // Backlog size is checked only when queue size and flag already match.
            final long e1 = this.backlogSize, e2 = that.backlogSize;
            if (e1 < e2)    return -1;
            if (e1 > e2)    return 1;
        }
        return 0;
    }
}
