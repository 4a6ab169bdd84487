/*
 * Carries the id of the node to delete and a recurse value, both plain strings stored as given.
 */
package com.amazon.clouddrive.service.model;

/**
 * Deletes a node for good.
 */
public class PurgeNodeRequest extends CloudDriveRequest {
    private String id;
    /**
     * This is a String rather than a Boolean, and its contents are not checked here.
     */
    private String recurse;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getRecurse() {
        return recurse;
    }

    public void setRecurse(final String recurse) {
        this.recurse = recurse;
    }
}
