/*
 * Names the node to read and whether to ask for a temporary link. Requests compare by id, then
 * tempLink.
 */
package com.amazon.clouddrive.model;

/**
 * Reads one node (GET nodes/{id}); with tempLink set the node carries a download link.
 */
public final class GetNodeRequest implements CloudDriveRequest {

    /**
     * Final, so a request always names the node set at construction; only tempLink may change
     * afterwards.
     */
    public final java.lang.String id;

    /**
     * Has three states: null, TRUE and FALSE are distinct in equals and hashCode, so a request
     * with tempLink unset differs from one set to FALSE.
     */
    public java.lang.Boolean tempLink;

    public GetNodeRequest(final java.lang.String id) {
        this.id = id;
    }

    @java.lang.Override()
    public int hashCode() {
        return ObjectComparator.hash(id, tempLink);
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        return obj == this || obj instanceof GetNodeRequest && compareTo((GetNodeRequest) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final CloudDriveRequest v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof GetNodeRequest))    return 1;
        final GetNodeRequest that = (GetNodeRequest) v;
        int ret;
        if ((ret = ObjectComparator.compare(id, that.id)) != 0)    return ret;
        return ObjectComparator.compare(tempLink, that.tempLink);
    }
}
