/*
 * Request data for adding one child under one parent: two ids plus the application id and eTag
 * inherited from the base request.
 */
package com.amazon.clouddrive.service.model;

/**
 * Links a child node under a parent.
 */
public class AddChildRequest extends CloudDriveRequest {
    private String parentId;
    private String childId;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(final String parentId) {
        this.parentId = parentId;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(final String childId) {
        this.childId = childId;
    }
}
