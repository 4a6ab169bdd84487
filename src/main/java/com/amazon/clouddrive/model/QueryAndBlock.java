package com.amazon.clouddrive.model;

/**
 * Filters that must all hold.
 */
public final class QueryAndBlock {

    public java.util.List<QueryFilter> filters;
}
