/*
 * Picks one property by three strings: the node id, the owner and the key. Each is stored and
 * returned as given.
 */
package com.amazon.clouddrive.service.model;

/**
 * Deletes one property of a node.
 */
public class PurgePropertyRequest extends CloudDriveRequest {
    private String id;
    /**
     * Null or empty values are kept as they are, because no field is validated in this class.
     */
    private String owner;
    private String key;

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

    public String getKey() {
        return key;
    }

    public void setKey(final String key) {
        this.key = key;
    }
}
