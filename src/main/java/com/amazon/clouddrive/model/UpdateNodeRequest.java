/*
 * Carries the node id, fixed at construction, and an optional new name. equals and compareTo look
 * at the id, then the name.
 */
package com.amazon.clouddrive.model;

/**
 * Changes a node's metadata (PATCH nodes/{id}); only the present values are sent.
 */
public final class UpdateNodeRequest implements CloudDriveRequest {

    public final java.lang.String mId;

    /**
     * The name starts absent, so a request built from the id alone changes no name. The field is
     * public and can be replaced with a present value.
     */
    public com.amazon.clouddrive.utils.Optional<java.lang.String> mName = com.amazon.clouddrive.utils.Optional.absent();

    public UpdateNodeRequest(final java.lang.String id) {
        mId = id;
    }

    @java.lang.Override()
    public int hashCode() {
        return ObjectComparator.hash(mId, mName);
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        return obj == this || obj instanceof UpdateNodeRequest && compareTo((UpdateNodeRequest) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final CloudDriveRequest v) {
        // A null argument sorts after this request, and any other request type sorts before it.
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof UpdateNodeRequest))    return 1;
        final UpdateNodeRequest that = (UpdateNodeRequest) v;
        int ret;
        if ((ret = ObjectComparator.compare(mId, that.mId)) != 0)    return ret;
        return ObjectComparator.compare(mName, that.mName);
    }
}
