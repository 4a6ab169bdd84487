/*
 * Carries the id of the node to move to the trash and a recurse string, the same two fields as
 * PurgeNodeRequest.
 */
package com.amazon.clouddrive.service.model;

/**
 * Moves a node to the trash.
 */
public class TrashRequest extends CloudDriveRequest {
    private String id;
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
