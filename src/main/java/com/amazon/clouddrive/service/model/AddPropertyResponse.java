/*
 * Plain holder for a stored property's key, value and location, each set and read through its own
 * accessor pair with no checks.
 */
package com.amazon.clouddrive.service.model;

/**
 * A property as stored, and where.
 */
public class AddPropertyResponse extends CloudDriveResponse {
    private String key;
    private String value;
    private String location;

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

    public String getLocation() {
        return location;
    }

    public void setLocation(final String location) {
        this.location = location;
    }
}
