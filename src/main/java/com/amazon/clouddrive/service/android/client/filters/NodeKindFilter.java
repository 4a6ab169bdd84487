package com.amazon.clouddrive.service.android.client.filters;

/**
 * Matches the nodes of one kind, e.g. "kind:FOLDER".
 */
public class NodeKindFilter implements NodeFilterBuilder {

    private final String mKind;

    private NodeKindFilter(final String kind) {
        mKind = kind;
    }

    public static NodeKindFilter byFolder() {
        return new NodeKindFilter("FOLDER");
    }

    @Override
    public String buildFilterQuery() {
        return "kind:" + mKind;
    }
}
