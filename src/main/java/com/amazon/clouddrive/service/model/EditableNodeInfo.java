/*
 * Plain holder of a node's client-settable keys, with equality, hashing and ordering computed over
 * all fourteen fields in declaration order. The same field list appears in hashCode and in both
 * arrays of compareTo. A field added to the class must therefore go into all three, at the same
 * position in both arrays, or equality and hashing will disagree.
 */
package com.amazon.clouddrive.service.model;

import com.amazon.clouddrive.model.CollectionProperties;
import com.amazon.clouddrive.model.ObjectComparator;

import java.util.List;
import java.util.Map;

/**
 * The keys of a node that a client may set; base of NodeInfo and NodeRequest.
 */
public class EditableNodeInfo implements Comparable<EditableNodeInfo> {
    private String id;
    private String name;
    private String kind;
    private String status;
    private String description;
    private List<String> parents;
    private Map<String, List<String>> parentMap;
    private List<String> labels;
    /**
     * Nested map from an outer key to an inner map of string keys and values, stored as given.
     */
    private Map<String, Map<String, String>> properties;
    private Settings settings;
    private Boolean restricted;
    private ContentProperties contentProperties;
    private CollectionProperties collectionProperties;
    private List<String> transforms;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(final String kind) {
        this.kind = kind;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public List<String> getParents() {
        return parents;
    }

    public void setParents(final List<String> parents) {
        this.parents = parents;
    }

    public Map<String, List<String>> getParentMap() {
        return parentMap;
    }

    public void setParentMap(final Map<String, List<String>> parentMap) {
        this.parentMap = parentMap;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(final List<String> labels) {
        this.labels = labels;
    }

    public Map<String, Map<String, String>> getProperties() {
        return properties;
    }

    public void setProperties(final Map<String, Map<String, String>> properties) {
        this.properties = properties;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(final Settings settings) {
        this.settings = settings;
    }

    /**
     * Named like a boolean getter but returns the boxed value, which is null when never set, so
     * callers must check before unboxing.
     */
    public Boolean isRestricted() {
        return restricted;
    }

    public void setRestricted(final Boolean restricted) {
        this.restricted = restricted;
    }

    public ContentProperties getContentProperties() {
        return contentProperties;
    }

    public void setContentProperties(final ContentProperties contentProperties) {
        this.contentProperties = contentProperties;
    }

    public CollectionProperties getCollectionProperties() {
        return collectionProperties;
    }

    public void setCollectionProperties(final CollectionProperties collectionProperties) {
        this.collectionProperties = collectionProperties;
    }

    public List<String> getTransforms() {
        return transforms;
    }

    public void setTransforms(final List<String> transforms) {
        this.transforms = transforms;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields, in the same order, as compareTo compares.
        return ObjectComparator.hash(id, name, kind, status, description, parents, parentMap, labels, properties,
                settings, restricted, contentProperties, collectionProperties, transforms);
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality means compareTo returns 0; the instanceof test accepts any EditableNodeInfo,
        // subclasses included.
        return obj == this || obj instanceof EditableNodeInfo && compareTo((EditableNodeInfo) obj) == 0;
    }

    @Override
    public int compareTo(final EditableNodeInfo that) {
        if (that == null) {
            // Null orders after any node.
            return -1;
        }
        // Both arrays must list the fields in the same order, because the value at each index in
        // one is compared with the value at the same index in the other.
        final Object[] mine = {id, name, kind, status, description, parents, parentMap, labels, properties,
                settings, restricted, contentProperties, collectionProperties, transforms};
        final Object[] theirs = {that.id, that.name, that.kind, that.status, that.description, that.parents,
                that.parentMap, that.labels, that.properties, that.settings, that.restricted,
                that.contentProperties, that.collectionProperties, that.transforms};
        // The first field that differs decides: two nodes with equal ids but different names are
        // ordered by name alone. The result is 0 only when every field compares equal.
        for (int i = 0; i < mine.length; i++) {
            final int result = ObjectComparator.compare(mine[i], theirs[i]);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
