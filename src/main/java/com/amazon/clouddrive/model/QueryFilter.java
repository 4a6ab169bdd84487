package com.amazon.clouddrive.model;

/**
 * One filter of a query block: a field name and the values it may take.
 */
public final class QueryFilter {

    public final java.lang.String name;

    public java.util.List<java.lang.String> values;

    public QueryFilter(final java.lang.String name) {
        this.name = name;
    }
}
