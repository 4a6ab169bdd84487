/*
 * Singleton deserializer for MoveChildExtendedResponse. createValue supplies the empty response,
 * and the nested handler passes each field to NodeExtendedFieldDeserializer first. Only when that
 * declines does it read location as a string, storing it in the field named location rather than
 * mLocation.
 */
package com.amazon.clouddrive.extended.model.deserializer;

import com.amazon.clouddrive.extended.model.MoveChildExtendedResponse;
import com.amazon.clouddrive.model.IEditableNode;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;
import com.amazon.clouddrive.model.deserializer.SimpleDeserializers;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Deserialization class for {@link MoveChildExtendedResponse}.
 */
public final class MoveChildExtendedResponseDeserializer extends AbstractDeserializer {
    /** Cached singleton instance. */
    public static final JsonDeserializer<MoveChildExtendedResponse> INSTANCE;

    static {
        INSTANCE = new MoveChildExtendedResponseDeserializer();
    }

    @Override
    protected Object createValue() {
        return new MoveChildExtendedResponse();
    }

    /**
     * This public constructor lets other instances besides INSTANCE be created.
     */
    public MoveChildExtendedResponseDeserializer() {
        super(new MoveChildExtendedResponseFieldDeserializer());
    }

    static final class MoveChildExtendedResponseFieldDeserializer extends
            NodeExtendedDeserializer.NodeExtendedFieldDeserializer {
        @Override
        public <U extends IEditableNode> boolean handleField(final JsonParser jp,
                final String field, final U u) throws IOException {
            boolean retval = true;

            // Parent node fields are read first, and only declined fields reach the location
            // check.
            if (!super.handleField(jp, field, u)) {
                // The check lets the handler run on any IEditableNode; other types get only parent
                // fields.
                if (u instanceof MoveChildExtendedResponse) {
                    final MoveChildExtendedResponse node = (MoveChildExtendedResponse) u;

                    if ("location".equals(field)) {
                        node.location = SimpleDeserializers.deserializeString(jp);
                        // True reports that the location value was consumed.
                        return retval;
                    }
                }

                // False for every other case means the value was left unread for the caller.
                retval = false;
            }

            return retval;
        }
    }

}
