/*
 * Contract for objects that produce a node filter query string.
 */
package com.amazon.clouddrive.service.android.client.filters;

public interface NodeFilterBuilder {

    String buildFilterQuery();
}
