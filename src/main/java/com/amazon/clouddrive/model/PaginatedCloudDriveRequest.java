/*
 * Base for listing requests: it holds the filter query and the page token, and its equality looks
 * only at those two fields.
 */
package com.amazon.clouddrive.model;

/**
 * Paging state shared by listing requests: the filter query and the token of the page to fetch.
 */
public abstract class PaginatedCloudDriveRequest implements CloudDriveRequest {

    public java.lang.String filters;

    public java.lang.String startToken;

    /**
     * The setter is final, so subclasses cannot change how the filter is stored.
     */
    public final void setFilters(final java.lang.String filters) {
        this.filters = filters;
    }

    @java.lang.Override()
    public int hashCode() {
        return ObjectComparator.hash(filters, startToken);
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        if (obj == this)    return true;
        if (!(obj instanceof PaginatedCloudDriveRequest)) {
            return false;
        }
        return compareTo((PaginatedCloudDriveRequest) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final CloudDriveRequest v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        // Any subclass passes this check, so at this level two requests of different listing types
        // with the same filters and startToken compare as 0.
        if (!(v instanceof PaginatedCloudDriveRequest))    return 1;
        final PaginatedCloudDriveRequest that = (PaginatedCloudDriveRequest) v;
        int ret;
        if ((ret = ObjectComparator.compare(filters, that.filters)) != 0)    return ret;
        return ObjectComparator.compare(startToken, that.startToken);
    }
}
