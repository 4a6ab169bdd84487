/*
 * Reads an extended node by reusing the base node field handler. NodeExtendedFieldDeserializer
 * tries the Node keys first and then adds "shareURL", while AbstractDeserializer runs the loop
 * over a fresh NodeExtended.
 */
package com.amazon.clouddrive.extended.model.deserializer;

import com.amazon.clouddrive.extended.model.NodeExtended;
import com.amazon.clouddrive.model.IEditableNode;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;
import com.amazon.clouddrive.model.deserializer.NodeDeserializer;
import com.amazon.clouddrive.model.deserializer.SimpleDeserializers;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Deserialization class for {@link NodeExtended}. Unknown keys are skipped.
 */
public final class NodeExtendedDeserializer extends AbstractDeserializer {
    /** Cached singleton instance. */
    public static final JsonDeserializer<NodeExtended> INSTANCE;

    static {
        INSTANCE = new NodeExtendedDeserializer();
    }

    @Override
    protected Object createValue() {
        return new NodeExtended();
    }

    private NodeExtendedDeserializer() {
        // The field handler is a public static class, so other deserializers can extend it.
        // UpdateNodeExtendedResponseDeserializer does this and chains its own key after these.
        super(new NodeExtendedFieldDeserializer());
    }

    /**
     * The node keys first, then "shareURL" on a NodeExtended. Any other key returns false.
     */
    public static class NodeExtendedFieldDeserializer extends NodeDeserializer.NodeFieldDeserializer {

        @Override
        public <U extends IEditableNode> boolean handleField(final JsonParser jp, final String field, final U u)
                throws IOException {
            if (super.handleField(jp, field, u)) {
                return true;
            }
            // The type check lets the handler run on values that are not NodeExtended. For those
            // values, "shareURL" is refused and skipped like an unknown key.
            if (u instanceof NodeExtended && "shareURL".equals(field)) {
                ((NodeExtended) u).mShareURL = SimpleDeserializers.deserializeString(jp);
                return true;
            }
            return false;
        }
    }

}
