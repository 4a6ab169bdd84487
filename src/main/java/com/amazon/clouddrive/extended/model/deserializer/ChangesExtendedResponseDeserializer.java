/*
 * Reads a change page by giving AbstractDeserializer an empty ChangesExtendedResponse and an
 * anonymous handler that fills the three known keys. AbstractDeserializer walks the object and
 * skips every key the handler refuses, so extra keys in the JSON are ignored.
 */
package com.amazon.clouddrive.extended.model.deserializer;

import com.amazon.clouddrive.extended.model.ChangesExtendedResponse;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;
import com.amazon.clouddrive.model.deserializer.JsonFieldDeserializer;
import com.amazon.clouddrive.model.deserializer.SimpleDeserializers;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Deserialization class for {@link ChangesExtendedResponse}: "checkpoint", "reset" and "nodes".
 */
public final class ChangesExtendedResponseDeserializer extends AbstractDeserializer {
    /** Cached singleton instance. */
    public static final JsonDeserializer<ChangesExtendedResponse> INSTANCE;

    static {
        // Built once in the static block. The class holds no per-call state, so every read shares
        // this single instance.
        INSTANCE = new ChangesExtendedResponseDeserializer();
    }

    @Override
    protected Object createValue() {
        return new ChangesExtendedResponse();
    }

    private ChangesExtendedResponseDeserializer() {
        super(new JsonFieldDeserializer<ChangesExtendedResponse>() {
            @Override
            public <U extends ChangesExtendedResponse> boolean handleField(final JsonParser jp,
                    final String field, final U u) throws IOException {
                // Called with the parser already on the field's value. Each branch reads that
                // value and returns true. An unknown key returns false, so the caller skips it,
                // nested objects included.
                if ("checkpoint".equals(field)) {
                    u.checkpoint = SimpleDeserializers.deserializeString(jp);
                } else if ("reset".equals(field)) {
                    u.reset = SimpleDeserializers.deserializeBoolean(jp);
                } else if ("nodes".equals(field)) {
                    u.nodes = ExtendedDeserializers.LIST_NODE_EXTENDED_DESERIALIZER.deserialize(jp);
                } else {
                    return false;
                }
                return true;
            }
        });
    }

}
