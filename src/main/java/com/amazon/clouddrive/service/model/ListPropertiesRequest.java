/*
 * Request data for listing the properties of one node id under one owner, plus the base
 * application id and eTag.
 */
package com.amazon.clouddrive.service.model;

/**
 * Lists a node's properties under one owner.
 */
public class ListPropertiesRequest extends CloudDriveRequest {
    private String id;
    private String owner;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(final String owner) {
        this.owner = owner;
    }
}
