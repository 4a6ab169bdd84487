/*
 * Request model for listing nodes with optional tempLink and assetMapping settings and a private
 * dedupeContext, on top of paginated request state from the superclass. hashCode, equals and
 * compareTo cover these three fields plus the superclass part. equals is defined as compareTo
 * returning zero. No id is needed, so the default constructor is the only one.
 */
package com.amazon.clouddrive.model;

public final class ListNodesRequest extends com.amazon.clouddrive.model.PaginatedCloudDriveRequest {

    public java.lang.String assetMapping;

    private java.lang.String dedupeContext;

    public java.lang.Boolean tempLink;

    @java.lang.Override()
    public int hashCode() {
        int hash = 1;
        // True adds 1, while null and false both add 0. Because addition is order-free, the
        // sequence of these lines does not matter here, unlike the field order in compareTo.
        hash += (tempLink == null || tempLink == false? 0: 1);
        hash += ((this.assetMapping == null? 0: this.assetMapping.hashCode()));
        hash += ((this.dedupeContext == null? 0: this.dedupeContext.hashCode()));
        // Include the superclass hash
        hash = 31 * hash + super.hashCode();
        return hash;
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        if (obj == this)    return true;
        if (!(obj instanceof ListNodesRequest)) {
            return false;
        }
        // The earlier instanceof check guarantees this cast succeeds.
        return compareTo((ListNodesRequest) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final com.amazon.clouddrive.model.CloudDriveRequest v) {
        // Null sorts after this request. Any CloudDriveRequest that is not a ListNodesRequest
        // yields 1.
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof ListNodesRequest))    return 1;
        final com.amazon.clouddrive.model.ListNodesRequest that = (com.amazon.clouddrive.model.ListNodesRequest) v;
        int ret;
        {
            // tempLink is compared first in this class. A null value sorts first, then false, then
            // true.
            Object e1 = this.tempLink, e2 = that.tempLink;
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
        {
            // assetMapping strings are ordered lexicographically, with null before any value.
            Object e1 = this.assetMapping, e2 = that.assetMapping;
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
        {
            // dedupeContext counts toward ordering and equality even though it is private, so two
            // requests differing only there are not equal.
            Object e1 = this.dedupeContext, e2 = that.dedupeContext;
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
        // Superclass state breaks the tie only after all three fields match.
        if ((ret = super.compareTo(v)) != 0)    return ret;
        return 0;
    }
}
