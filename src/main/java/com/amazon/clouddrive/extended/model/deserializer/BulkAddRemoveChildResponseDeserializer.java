/*
 * Singleton deserializer that supplies an empty BulkAddRemoveChildResponse through createValue and
 * gives AbstractDeserializer the shared bulk field handler to fill it.
 */
package com.amazon.clouddrive.extended.model.deserializer;

import com.amazon.clouddrive.extended.model.BulkAddRemoveChildResponse;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;

/**
 * Deserialization class for {@link BulkAddRemoveChildResponse}.
 */
public final class BulkAddRemoveChildResponseDeserializer extends AbstractDeserializer {
    /** Cached singleton instance. */
    public static final JsonDeserializer<BulkAddRemoveChildResponse> INSTANCE;

    static {
        INSTANCE = new BulkAddRemoveChildResponseDeserializer();
    }

    @Override
    protected Object createValue() {
        return new BulkAddRemoveChildResponse();
    }

    /**
     * The private constructor keeps INSTANCE as the only instance, and the handler passed up
     * decides which JSON fields are read.
     */
    private BulkAddRemoveChildResponseDeserializer() {
        super(new BulkResponseFieldDeserializer());
    }

}
