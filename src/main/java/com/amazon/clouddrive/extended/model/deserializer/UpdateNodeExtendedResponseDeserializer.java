/*
 * Reads an update response through a three-level handler chain: the Node keys, then "shareURL",
 * then "location". Each level tries its parent first. AbstractDeserializer supplies the loop, the
 * fresh UpdateNodeExtendedResponse and the skipping of refused keys.
 */
package com.amazon.clouddrive.extended.model.deserializer;

import com.amazon.clouddrive.extended.model.UpdateNodeExtendedResponse;
import com.amazon.clouddrive.model.IEditableNode;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;
import com.amazon.clouddrive.model.deserializer.SimpleDeserializers;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Deserialization class for {@link UpdateNodeExtendedResponse}.
 */
public final class UpdateNodeExtendedResponseDeserializer extends AbstractDeserializer {
    /** Cached singleton instance. */
    public static final JsonDeserializer<UpdateNodeExtendedResponse> INSTANCE;

    static {
        INSTANCE = new UpdateNodeExtendedResponseDeserializer();
    }

    @Override
    protected Object createValue() {
        return new UpdateNodeExtendedResponse();
    }

    private UpdateNodeExtendedResponseDeserializer() {
        // The handler is package-private and final, so the chain ends here.
        super(new UpdateNodeExtendedResponseFieldDeserializer());
    }

    static final class UpdateNodeExtendedResponseFieldDeserializer extends
            NodeExtendedDeserializer.NodeExtendedFieldDeserializer {
        /** The node keys first, then "location" on an UpdateNodeExtendedResponse. */
        @Override
        public <U extends IEditableNode> boolean handleField(final JsonParser jp,
                final String field, final U u) throws IOException {
            // Because the parent runs first, a key that any parent handles never reaches the
            // location check. A "location" key is taken only when the value is an
            // UpdateNodeExtendedResponse; otherwise it is refused and skipped.
            if (super.handleField(jp, field, u)) {
                return true;
            }
            if (u instanceof UpdateNodeExtendedResponse && "location".equals(field)) {
                ((UpdateNodeExtendedResponse) u).mLocation = SimpleDeserializers.deserializeString(jp);
                return true;
            }
            return false;
        }
    }

}
