/*
 * Base for listing responses that holds the next-page token and the count. Equality compares
 * nextToken first, then count.
 */
package com.amazon.clouddrive.model;

/**
 * Paging fields shared by listing responses: the token of the next page (null on the last page)
 * and the count.
 */
public abstract class PaginatedCloudDriveResponse implements CloudDriveResponse {

    public java.lang.String nextToken;

    /**
     * The count is boxed, so a response without a count can hold null, which sorts before any
     * number.
     */
    public java.lang.Integer count;

    @java.lang.Override()
    public int hashCode() {
        return ObjectComparator.hash(nextToken, count);
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        if (obj == this)    return true;
        if (!(obj instanceof PaginatedCloudDriveResponse)) {
            return false;
        }
        return compareTo((PaginatedCloudDriveResponse) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final CloudDriveResponse v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        // Any response that is not paginated sorts before this one.
        if (!(v instanceof PaginatedCloudDriveResponse))    return 1;
        final PaginatedCloudDriveResponse that = (PaginatedCloudDriveResponse) v;
        int ret;
        // A null nextToken, as on the last page, sorts before every non-null token.
        if ((ret = ObjectComparator.compare(nextToken, that.nextToken)) != 0)    return ret;
        return ObjectComparator.compare(count, that.count);
    }
}
