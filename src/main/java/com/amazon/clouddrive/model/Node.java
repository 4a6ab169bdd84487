package com.amazon.clouddrive.model;

/**
 * A node as the service returns it: the editable keys plus the keys the service keeps
 * (createdDate, modifiedDate, version, isRoot, isShared, restricted, accessRuleId, tempLink, transforms).
 */
public class Node extends EditableNode {

    public java.lang.String createdDate;

    public java.lang.String modifiedDate;

    public java.lang.Long version;

    public java.lang.Boolean isRoot;

    public java.lang.Boolean isShared;

    public java.lang.Boolean restricted;

    /** The access rule that decides the node's allowed actions; none for a node without one. */
    public java.lang.String accessRuleId;

    /** A short-lived download link, sent only when the request asked for one. */
    public java.lang.String tempLink;

    /** The transforms the service holds for the content, such as DOCUMENT_CONVERSION. */
    public java.util.List<java.lang.String> transforms;

    public java.lang.String getCreatedDate() {
        return createdDate;
    }

    @java.lang.Override()
    public int hashCode() {
        return 31 * ObjectComparator.hash(createdDate, modifiedDate, version, isRoot, isShared, restricted,
                accessRuleId, tempLink, transforms) + super.hashCode();
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        return obj == this || obj instanceof Node && compareTo((Node) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final EditableNode v) {
        if (v == null)    return -1;
        if (v == this)    return 0;
        if (!(v instanceof Node))    return 1;
        final Node that = (Node) v;
        int ret;
        if ((ret = ObjectComparator.compare(createdDate, that.createdDate)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(modifiedDate, that.modifiedDate)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(version, that.version)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(isRoot, that.isRoot)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(isShared, that.isShared)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(restricted, that.restricted)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(accessRuleId, that.accessRuleId)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(tempLink, that.tempLink)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(transforms, that.transforms)) != 0)    return ret;
        return super.compareTo(v);
    }
}
