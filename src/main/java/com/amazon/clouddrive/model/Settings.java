/*
 * Holds the two per-node flags and gives them a natural order: favorite first, then hidden, with
 * null before false and false before true.
 */
package com.amazon.clouddrive.model;

/**
 * The per-node user settings, JSON {"favorite": bool, "hidden": bool}.
 */
public final class Settings implements java.lang.Comparable<Settings> {

    public java.lang.Boolean favorite;

    public java.lang.Boolean hidden;

    @java.lang.Override()
    public int hashCode() {
        return ObjectComparator.hash(favorite, hidden);
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        return obj == this || obj instanceof Settings && compareTo((Settings) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final Settings that) {
        // Unlike ObjectComparator, this method sorts a null argument after these settings, not
        // before.
        if (that == null)    return -1;
        int ret;
        if ((ret = ObjectComparator.compare(favorite, that.favorite)) != 0)    return ret;
        return ObjectComparator.compare(hidden, that.hidden);
    }
}
