/*
 * Adds listing options to the base request and extends ordering and hashing to cover them.
 * Equality follows suit, since the inherited equals uses compareTo. RequestPathGenerator turns
 * each non-null option into a query parameter.
 */
package com.amazon.clouddrive.service.model;

import com.amazon.clouddrive.model.ObjectComparator;

/**
 * Base of the listing requests: filter, fields, sort and paging.
 */
public abstract class PaginatedCloudDriveRequest extends CloudDriveRequest {
    private String filters;
    private String fields;
    private String startToken;
    /**
     * Kept as a string, so it goes into the query exactly as given, with no numeric check.
     */
    private String limit;
    private String sort;
    /**
     * Boxed; a null offset is left out of the query, and any other value is sent as its decimal
     * text.
     */
    private Integer offset;

    public String getFilters() {
        return filters;
    }

    public void setFilters(final String filters) {
        this.filters = filters;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(final String fields) {
        this.fields = fields;
    }

    public String getStartToken() {
        return startToken;
    }

    public void setStartToken(final String startToken) {
        this.startToken = startToken;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(final String limit) {
        this.limit = limit;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(final String sort) {
        this.sort = sort;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(final Integer offset) {
        this.offset = offset;
    }

    @Override
    public int hashCode() {
        // Mixes the hash of the paging fields with the base request's hash, so both parts affect
        // the result.
        return 31 * ObjectComparator.hash(filters, fields, startToken, limit, sort, offset) + super.hashCode();
    }

    @Override
    public int compareTo(final CloudDriveRequest other) {
        if (!(other instanceof PaginatedCloudDriveRequest)) {
            // A non-paginated request orders before this one, and null orders after it.
            return other == null ? -1 : 1;
        }
        final PaginatedCloudDriveRequest that = (PaginatedCloudDriveRequest) other;
        int result;
        // The paging fields decide first, in this order; applicationId and eTag only break ties.
        // For example, two requests with different limits differ even when their application ids
        // match.
        if ((result = ObjectComparator.compare(filters, that.filters)) != 0
                || (result = ObjectComparator.compare(fields, that.fields)) != 0
                || (result = ObjectComparator.compare(startToken, that.startToken)) != 0
                || (result = ObjectComparator.compare(limit, that.limit)) != 0
                || (result = ObjectComparator.compare(sort, that.sort)) != 0
                || (result = ObjectComparator.compare(offset, that.offset)) != 0) {
            return result;
        }
        // Reached only when every paging field compares equal.
        return super.compareTo(other);
    }
}
