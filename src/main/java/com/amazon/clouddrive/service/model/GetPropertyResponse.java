/*
 * Response holder for one property's key and value, both plain strings set and read through
 * accessor pairs.
 */
package com.amazon.clouddrive.service.model;

/**
 * One property of a node.
 */
public class GetPropertyResponse extends CloudDriveResponse {
    private String key;
    private String value;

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
