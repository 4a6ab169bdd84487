package com.amazon.clouddrive.model;

/**
 * A check the service may skip for an upload; sent as the "suppress" query parameter.
 */
public enum Suppress {
    Deduplication("deduplication");

    /** The query parameter value. */
    public final java.lang.String parameter;

    Suppress(final java.lang.String parameter) {
        this.parameter = parameter;
    }
}
