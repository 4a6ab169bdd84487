/*
 * Value pairing a usage count with a last-upload time kept as a string, for one media type. The
 * ordering sorts by that string first and then by count. equals and the raw Comparable entry both
 * route into the private typed compareTo.
 */
package com.amazon.clouddrive.model;

public final class MediaTypeUsage implements java.lang.Comparable {

    public java.lang.String lastUploadedTime;

    public long count;

    @java.lang.Override()
    public int compareTo(final java.lang.Object obj) {
        // The cast selects the private typed overload. Other types throw ClassCastException, and
        // null returns -1.
        return compareTo((MediaTypeUsage) obj);
    }

    @java.lang.Override()
    public int hashCode() {
        int hash = 1;
        hash += ((this.lastUploadedTime == null? 0: this.lastUploadedTime.hashCode()));
        // Only the low 32 bits of the count enter the hash.
        hash += ((int) this.count);
        return hash;
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        if (obj == this)    return true;
        if (!(obj instanceof MediaTypeUsage)) {
            return false;
        }
        return compareTo((MediaTypeUsage) obj) == 0;
    }

    private int compareTo(final com.amazon.clouddrive.model.MediaTypeUsage that) {
        if (that == null)    return -1;
        if (that == this)    return 0;
        int ret;
        {
            // The time is compared as text, character by character, so "10" sorts before "9". Null
            // sorts before any value.
            final Object e1 = this.lastUploadedTime, e2 = that.lastUploadedTime;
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
            // Count breaks ties only when the time strings match or are both null.
            final long e1 = this.count, e2 = that.count;
            if (e1 < e2)    return -1;
            if (e1 > e2)    return 1;
        }
        return 0;
    }
}
