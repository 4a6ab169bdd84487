/*
 * Singleton deserializer for CreateNodeExtendedResponse. createValue supplies the empty object,
 * and a nested handler fills it by first offering each field to NodeExtendedFieldDeserializer.
 * Only when that handler declines does this one read location as a string into mLocation.
 */
package com.amazon.clouddrive.extended.model.deserializer;

import com.amazon.clouddrive.extended.model.CreateNodeExtendedResponse;
import com.amazon.clouddrive.model.IEditableNode;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;
import com.amazon.clouddrive.model.deserializer.SimpleDeserializers;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Deserialization class for {@link CreateNodeExtendedResponse}.
 */
public final class CreateNodeExtendedResponseDeserializer extends AbstractDeserializer {
    /** Cached singleton instance. */
    public static final JsonDeserializer<CreateNodeExtendedResponse> INSTANCE;

    static {
        INSTANCE = new CreateNodeExtendedResponseDeserializer();
    }

    @Override
    protected Object createValue() {
        return new CreateNodeExtendedResponse();
    }

    /**
     * Being private, the constructor leaves INSTANCE as the only instance of this class.
     */
    private CreateNodeExtendedResponseDeserializer() {
        super(new CreateNodeExtendedResponseFieldDeserializer());
    }

    static final class CreateNodeExtendedResponseFieldDeserializer extends
            NodeExtendedDeserializer.NodeExtendedFieldDeserializer {
        @Override
        public <U extends IEditableNode> boolean handleField(final JsonParser jp,
                final String field, final U u) throws IOException {
            boolean retval = true;

            // Parent fields take priority, so a field the parent accepts never reaches the
            // location check.
            if (!super.handleField(jp, field, u)) {
                // The handler accepts any IEditableNode; for other types only the parent's fields
                // are read.
                if (u instanceof CreateNodeExtendedResponse) {
                    final CreateNodeExtendedResponse node = (CreateNodeExtendedResponse) u;

                    if ("location".equals(field)) {
                        node.mLocation = SimpleDeserializers.deserializeString(jp);
                        // Returning true tells the caller the location value has been consumed.
                        return retval;
                    }
                }

                // Unknown fields, or location on an object of another type, report false so the
                // value is left unread.
                retval = false;
            }

            return retval;
        }
    }

}
