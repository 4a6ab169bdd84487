/*
 * A value type for the move call: three public ids compared field by field. equals and compareTo
 * share one path, so two requests are equal exactly when childId, fromParentId and toParentId all
 * compare as 0 under ObjectComparator.
 */
package com.amazon.clouddrive.model;

/**
 * Moves a child from one parent to another (POST nodes/{toParentId}/children).
 */
public final class MoveChildRequest implements CloudDriveRequest {

    public java.lang.String childId;

    public java.lang.String fromParentId;

    public java.lang.String toParentId;

    @java.lang.Override()
    public int hashCode() {
        return ObjectComparator.hash(childId, fromParentId, toParentId);
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        return obj == this || obj instanceof MoveChildRequest && compareTo((MoveChildRequest) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final CloudDriveRequest v) {
        // A null argument sorts after this request, and any request of another type sorts before
        // it.
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof MoveChildRequest))    return 1;
        final MoveChildRequest that = (MoveChildRequest) v;
        int ret;
        if ((ret = ObjectComparator.compare(childId, that.childId)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(fromParentId, that.fromParentId)) != 0)    return ret;
        return ObjectComparator.compare(toParentId, that.toParentId);
    }
}
