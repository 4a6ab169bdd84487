package com.amazon.clouddrive.service.model;

/**
 * Names a node by its id, e.g. to move it to the trash.
 */
public class PutNodeRequest extends CloudDriveRequest {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }
}
