/*
 * Request model for listing the children of one node, named by id, with optional assetMapping and
 * tempLink settings on top of the paginated request state kept by the superclass. hashCode, equals
 * and compareTo all cover the same three fields and then defer to the superclass. equals delegates
 * to compareTo, so two requests are equal exactly when that ordering returns zero.
 */
package com.amazon.clouddrive.model;

public final class ListChildrenRequest extends com.amazon.clouddrive.model.PaginatedCloudDriveRequest {

    public java.lang.String assetMapping;

    public java.lang.String id;

    public java.lang.Boolean tempLink;

    /**
     * Only id is set here; assetMapping and tempLink stay null until a caller assigns them.
     */
    public ListChildrenRequest(final java.lang.String id) {
        super();
        this.id = id;
    }

    @java.lang.Override()
    public int hashCode() {
        int hash = 1;
        hash += ((this.assetMapping == null? 0: this.assetMapping.hashCode()));
        hash += ((this.id == null? 0: this.id.hashCode()));
        // A null or false tempLink adds 0 and true adds 1. compareTo still tells null apart from
        // false, which only means those two unequal requests can share a hash.
        hash += (tempLink == null || tempLink == false? 0: 1);
        // Include the superclass hash
        hash = 31 * hash + super.hashCode();
        return hash;
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        if (obj == this)    return true;
        if (!(obj instanceof ListChildrenRequest)) {
            return false;
        }
        // The cast cannot fail because the instanceof check above already passed.
        return compareTo((ListChildrenRequest) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final com.amazon.clouddrive.model.CloudDriveRequest v) {
        // A null argument sorts after this request, and a request of any other subtype gives 1
        // whatever its fields hold.
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof ListChildrenRequest))    return 1;
        final com.amazon.clouddrive.model.ListChildrenRequest that = (com.amazon.clouddrive.model.ListChildrenRequest) v;
        int ret;
        {
            // Fields are compared in the order assetMapping, id, tempLink, and the first
            // difference decides. A null value sorts before a non-null one, and two nulls count as
            // equal.
            Object e1 = this.assetMapping, e2 = that.assetMapping;
            if (e1 != e2) {
                if (e1 == null)    return -1;
                if (e2 == null)    return 1;
                // String is Comparable, so both string fields are ordered lexicographically here
                // and the hash fallback below is not reached for them.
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
            Object e1 = this.id, e2 = that.id;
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
            // Boolean is Comparable, with false ordered before true.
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
        // Superclass state decides only when all three fields tie.
        if ((ret = super.compareTo(v)) != 0)    return ret;
        return 0;
    }
}
