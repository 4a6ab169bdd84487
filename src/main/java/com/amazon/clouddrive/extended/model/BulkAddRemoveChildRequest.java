/*
 * Holds one bulk add-or-remove of children under a parent and gives it value equality. equals,
 * hashCode and compareTo all use the same four fields. BulkAddRemoveChildRequestSerializer writes
 * op, nodeIds and resourceVersion into the body.
 */
package com.amazon.clouddrive.extended.model;

import com.amazon.clouddrive.model.CloudDriveRequest;
import com.amazon.clouddrive.model.ObjectComparator;

import java.util.List;

/**
 * Adds children to, or removes them from, a parent (PATCH nodes/{parentId}/children), JSON {"op": "add" | "remove", "value": [ids], "resourceVersion"}.
 */
public final class BulkAddRemoveChildRequest implements CloudDriveRequest {

    public final String parentId;

    public final List<String> nodeIds;

    /** "add" or "remove". */
    public final String op;

    /**
     * The constructor does not set this field and it is not final, so a caller assigns it after
     * building the request. Until then it stays null, and it still takes part in equality.
     */
    public String resourceVersion;

    public BulkAddRemoveChildRequest(final String parentId, final List<String> nodeIds, final String op) {
        this.parentId = parentId;
        this.nodeIds = nodeIds;
        this.op = op;
    }

    @Override
    public int hashCode() {
        return ObjectComparator.hash(parentId, nodeIds, op, resourceVersion);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj == this || obj instanceof BulkAddRemoveChildRequest && compareTo((BulkAddRemoveChildRequest) obj) == 0;
    }

    /**
     * Orders by parentId, then nodeIds, then op, then resourceVersion, and stops at the first
     * field that differs. A null argument gives -1 and any other request type gives 1. A field
     * added here must also go into hashCode, or equal requests could hash differently.
     */
    @Override
    public int compareTo(final CloudDriveRequest v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof BulkAddRemoveChildRequest))    return 1;
        final BulkAddRemoveChildRequest that = (BulkAddRemoveChildRequest) v;
        int ret;
        if ((ret = ObjectComparator.compare(parentId, that.parentId)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(nodeIds, that.nodeIds)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(op, that.op)) != 0)    return ret;
        return ObjectComparator.compare(resourceVersion, that.resourceVersion);
    }
}
