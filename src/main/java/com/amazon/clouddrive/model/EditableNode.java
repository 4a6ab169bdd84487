/*
 * Holds the settable keys of a node and defines equality, hashing and ordering over them for every
 * subclass. compareTo checks id first, reads each later key only on a tie, and ends with
 * contentProperties. equals is compareTo returning 0, and hashCode covers the same nine fields.
 */
package com.amazon.clouddrive.model;

/**
 * The keys of a node that a client may set: id, name, kind, status, description, parents, labels,
 * settings and contentProperties. Ordered field by field in that order.
 */
public abstract class EditableNode implements IEditableNode, java.lang.Comparable<EditableNode> {

    public java.lang.String id;

    public java.lang.String name;

    public java.lang.String kind;

    public java.lang.String status;

    public java.lang.String description;

    public java.util.List<java.lang.String> parents;

    public java.util.List<java.lang.String> labels;

    public Settings settings;

    public ContentProperties contentProperties;

    /**
     * Getters cover id, name, status, parents and contentProperties; kind, description, labels and
     * settings are reached only through their fields.
     */
    public java.lang.String getId() {
        return id;
    }

    public java.lang.String getName() {
        return name;
    }

    public java.lang.String getStatus() {
        return status;
    }

    public java.util.List<java.lang.String> getParents() {
        return parents;
    }

    public ContentProperties getContentProperties() {
        return contentProperties;
    }

    @java.lang.Override()
    public int hashCode() {
        return ObjectComparator.hash(id, name, kind, status, description, parents, labels, settings,
                contentProperties);
    }

    @java.lang.Override()
    public boolean equals(final java.lang.Object obj) {
        // The test is instanceof EditableNode, so under this method two instances of different
        // subclasses with the same nine keys are equal, and any fields a subclass adds are
        // ignored.
        return obj == this || obj instanceof EditableNode && compareTo((EditableNode) obj) == 0;
    }

    @java.lang.Override()
    public int compareTo(final EditableNode that) {
        // A null argument gives -1 and the same object gives 0, without reading any field.
        if (that == null)    return -1;
        if (that == this)    return 0;
        int ret;
        // id decides first, so nodes with different ids order by id whatever their names.
        if ((ret = ObjectComparator.compare(id, that.id)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(name, that.name)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(kind, that.kind)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(status, that.status)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(description, that.description)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(parents, that.parents)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(labels, that.labels)) != 0)    return ret;
        if ((ret = ObjectComparator.compare(settings, that.settings)) != 0)    return ret;
        return ObjectComparator.compare(contentProperties, that.contentProperties);
    }
}
