/*
 * Node subtype for a move-to-trash reply that adds a location string. Hashing, equality and
 * ordering check location first and then defer to the inherited Node logic. equals is compareTo
 * returning zero.
 */
package com.amazon.clouddrive.model;

public final class MoveNodeToTrashResponse extends com.amazon.clouddrive.model.Node {

    public java.lang.String location;

    @java.lang.Override()
    public int hashCode() {
        int hash = 1;
        hash += ((this.location == null? 0: this.location.hashCode()));
        // Include the superclass hash
        hash = 31 * hash + super.hashCode();
        return hash;
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        if (obj == this)    return true;
        if (!(obj instanceof MoveNodeToTrashResponse)) {
            return false;
        }
        return compareTo((MoveNodeToTrashResponse) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final com.amazon.clouddrive.model.EditableNode v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof MoveNodeToTrashResponse))    return 1;
        final com.amazon.clouddrive.model.MoveNodeToTrashResponse that = (com.amazon.clouddrive.model.MoveNodeToTrashResponse) v;
        int ret;
        {
            // A null location sorts first, and otherwise the strings are ordered
            // lexicographically.
            Object e1 = this.location, e2 = that.location;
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
        // Inherited node fields decide only when the locations tie.
        if ((ret = super.compareTo(v)) != 0)    return ret;
        return 0;
    }
}
