/*
 * Holds one shared deserializer for JSON arrays of NodeExtended, built by wrapping
 * NodeExtendedDeserializer.INSTANCE in a ListDeserializer; the list responses use it for their
 * data field.
 */
package com.amazon.clouddrive.extended.model.deserializer;

import com.amazon.clouddrive.extended.model.NodeExtended;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;
import com.amazon.clouddrive.model.deserializer.ListDeserializer;

import java.util.List;

/**
 * Deserialization convenience class and cache.
 */
public final class ExtendedDeserializers {
    /** Deserializer for {@link List}&lt;{@link NodeExtended}&gt;. */
    public static final JsonDeserializer<List<NodeExtended>> LIST_NODE_EXTENDED_DESERIALIZER;

    static {
        // Created once when the class loads and reused by every caller.
        LIST_NODE_EXTENDED_DESERIALIZER = new ListDeserializer<NodeExtended>(NodeExtendedDeserializer.INSTANCE);
    }
}
