/*
 * Response model carrying one page of Node entries, exposed through getData to satisfy
 * NodeListingResponse, with pagination state held by the superclass. Hashing, equality and
 * ordering look at the data list first and then the superclass. equals is compareTo returning
 * zero.
 */
package com.amazon.clouddrive.model;

public final class ListNodesResponse extends PaginatedCloudDriveResponse implements com.amazon.clouddrive.model.NodeListingResponse<com.amazon.clouddrive.model.Node> {

    public java.util.List<com.amazon.clouddrive.model.Node> data;

    @java.lang.Override()
    public java.util.List<com.amazon.clouddrive.model.Node> getData() {
        // Returns the field itself with no copy made here, so changes to the list show up in this
        // response.
        return data;
    }

    @java.lang.Override()
    public int hashCode() {
        int hash = 1;
        // A List hash combines the element hashes in order, so the same nodes in another order
        // usually hash differently.
        hash += ((this.data == null? 0: this.data.hashCode()));
        // Include the superclass hash
        hash = 31 * hash + super.hashCode();
        return hash;
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        if (obj == this)    return true;
        if (!(obj instanceof ListNodesResponse)) {
            return false;
        }
        return compareTo((ListNodesResponse) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final com.amazon.clouddrive.model.CloudDriveResponse v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof ListNodesResponse))    return 1;
        final com.amazon.clouddrive.model.ListNodesResponse that = (com.amazon.clouddrive.model.ListNodesResponse) v;
        int ret;
        {
            // Standard java.util lists are not Comparable, so two distinct lists go to equals,
            // which compares them element by element. Unequal lists are then ordered by hash code.
            // Unequal lists with the same hash tie here and fall through to the superclass.
            Object e1 = this.data, e2 = that.data;
            if (e1 != e2) {
                if (e1 == null)    return -1;
                if (e2 == null)    return 1;
                if (e1 instanceof java.lang.Comparable) {
                    if ((ret = ((java.lang.Comparable<java.lang.Object>) e1).compareTo(e2)) != 0)    return ret;
                } else if (!e1.equals(e2)) {
                    final int h1 = e1.hashCode(), h2 = e2.hashCode();
                    if (h1 < h2)    return -1;
                    if (h1 > h2)    return 1;
                }
            }
        }
        // Pagination state decides only when the data lists tie.
        if ((ret = super.compareTo(v)) != 0)    return ret;
        return 0;
    }
}
