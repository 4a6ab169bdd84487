/*
 * Holds the three settings of a changes request. Requests are ordered, hashed and compared by
 * checkpoint, then maxNodes, then includePurged.
 */
package com.amazon.clouddrive.model;

/**
 * Asks for the nodes changed since a checkpoint (POST changes); a null checkpoint asks for all.
 */
public final class ChangesRequest implements CloudDriveRequest {

    public String checkpoint;

    public Integer maxNodes;

    public String includePurged;

    @Override
    public int hashCode() {
        return ObjectComparator.hash(checkpoint, maxNodes, includePurged);
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality reuses compareTo, so two requests with the same three values are equal however
        // they were built.
        return obj == this || obj instanceof ChangesRequest && compareTo((ChangesRequest) obj) == 0;
    }

    @Override
    public int compareTo(final CloudDriveRequest v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        // A request of another class gives 1, placing this one after it, while a null argument
        // gives -1.
        if (!(v instanceof ChangesRequest))    return 1;
        final ChangesRequest that = (ChangesRequest) v;
        int ret;
        if ((ret = ObjectComparator.compare(checkpoint, that.checkpoint)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(maxNodes, that.maxNodes)) != 0)    return ret;
        return ObjectComparator.compare(includePurged, that.includePurged);
    }
}
