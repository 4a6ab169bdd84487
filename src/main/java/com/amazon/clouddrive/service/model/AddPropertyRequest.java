/*
 * Request data for setting one property: the node id, the owner and key that name the property,
 * and the value to store. It also carries the base request's application id and eTag.
 */
package com.amazon.clouddrive.service.model;

/**
 * Sets one property of a node, under an owner and a key.
 */
public class AddPropertyRequest extends CloudDriveRequest {
    private String id;
    private String owner;
    private String key;
    private String value;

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

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }
}
