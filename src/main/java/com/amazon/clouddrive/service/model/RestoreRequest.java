/*
 * Carries the id of the node to take out of the trash and a resource version, both strings stored
 * as given.
 */
package com.amazon.clouddrive.service.model;

/**
 * Restores a node from the trash.
 */
public class RestoreRequest extends CloudDriveRequest {
    private String id;
    /**
     * The version is opaque here: nothing parses or compares it.
     */
    private String resourceVersion;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getResourceVersion() {
        return resourceVersion;
    }

    public void setResourceVersion(final String resourceVersion) {
        this.resourceVersion = resourceVersion;
    }
}
