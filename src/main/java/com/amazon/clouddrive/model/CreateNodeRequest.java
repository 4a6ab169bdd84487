package com.amazon.clouddrive.model;

/**
 * Creates a node (a folder or a shared collection) with the given name and kind.
 */
public final class CreateNodeRequest extends EditableNodeRequest {

    public CreateNodeRequest(final java.lang.String name, final java.lang.String kind) {
        this.name = name;
        this.kind = kind;
    }
}
