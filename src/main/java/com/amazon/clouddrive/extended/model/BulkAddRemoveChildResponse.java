package com.amazon.clouddrive.extended.model;

/**
 * The result of adding children to, or removing them from, a parent in one call.
 */
public final class BulkAddRemoveChildResponse extends BulkResponse {
}
