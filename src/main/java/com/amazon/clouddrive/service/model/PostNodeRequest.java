package com.amazon.clouddrive.service.model;

/**
 * A node to create, or whose metadata to set; the local id names it on the client's side.
 */
public class PostNodeRequest extends NodeRequest {
    private String localId;

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(final String localId) {
        this.localId = localId;
    }
}
