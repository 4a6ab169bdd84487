/*
 * Request data for changing several children of one parent in a single call: op names the change
 * and value lists the child ids. It carries its own resourceVersion beside the base request's
 * application id and eTag.
 */
package com.amazon.clouddrive.service.model;

import java.util.List;

/**
 * Adds ("add") or removes ("remove") several children of a parent at once.
 */
public class BulkAddRemoveChildRequest extends CloudDriveRequest {
    private String parentId;
    private String op;
    /**
     * The list is stored as given, not copied, so later changes the caller makes to it show
     * through.
     */
    private List<String> value;
    private String resourceVersion;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(final String parentId) {
        this.parentId = parentId;
    }

    public String getOp() {
        return op;
    }

    public void setOp(final String op) {
        this.op = op;
    }

    public List<String> getValue() {
        return value;
    }

    public void setValue(final List<String> value) {
        this.value = value;
    }

    public String getResourceVersion() {
        return resourceVersion;
    }

    public void setResourceVersion(final String resourceVersion) {
        this.resourceVersion = resourceVersion;
    }
}
