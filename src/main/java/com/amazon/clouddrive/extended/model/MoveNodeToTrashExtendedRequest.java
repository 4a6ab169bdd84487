/*
 * Holds a trash request for one node id plus the recurse flag. Equality, hashing and ordering use
 * id, then recurse.
 */
package com.amazon.clouddrive.extended.model;

import com.amazon.clouddrive.model.CloudDriveRequest;
import com.amazon.clouddrive.model.ObjectComparator;

/**
 * Moves a node to the trash (PUT trash/{id}), JSON {"id", "recurse"}.
 */
public final class MoveNodeToTrashExtendedRequest implements CloudDriveRequest {

    /**
     * Fixed at construction. recurse stays false until a caller sets it.
     */
    public final String id;

    /** Trashes a folder's descendants too. */
    public boolean recurse;

    public MoveNodeToTrashExtendedRequest(final String id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        return ObjectComparator.hash(id, recurse);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj == this || obj instanceof MoveNodeToTrashExtendedRequest && compareTo((MoveNodeToTrashExtendedRequest) obj) == 0;
    }

    @Override
    public int compareTo(final CloudDriveRequest v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof MoveNodeToTrashExtendedRequest))    return 1;
        final MoveNodeToTrashExtendedRequest that = (MoveNodeToTrashExtendedRequest) v;
        int ret;
        if ((ret = ObjectComparator.compare(id, that.id)) != 0)    return ret;
        // The boolean is boxed for ObjectComparator.compare. Requests with the same id differ only
        // by recurse, so a recursive and a non-recursive request are never equal.
        return ObjectComparator.compare(recurse, that.recurse);
    }
}
