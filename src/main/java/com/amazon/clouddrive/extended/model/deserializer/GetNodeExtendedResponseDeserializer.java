/*
 * Singleton deserializer for GetNodeExtendedResponse. createValue supplies the empty response, and
 * the nested handler fills it by passing each field to NodeExtendedFieldDeserializer first. It
 * reads location into mLocation only when that handler declines.
 */
package com.amazon.clouddrive.extended.model.deserializer;

import com.amazon.clouddrive.extended.model.GetNodeExtendedResponse;
import com.amazon.clouddrive.model.IEditableNode;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;
import com.amazon.clouddrive.model.deserializer.SimpleDeserializers;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Deserialization class for {@link GetNodeExtendedResponse}.
 */
public final class GetNodeExtendedResponseDeserializer extends AbstractDeserializer {
    /** Cached singleton instance. */
    public static final JsonDeserializer<GetNodeExtendedResponse> INSTANCE;

    static {
        INSTANCE = new GetNodeExtendedResponseDeserializer();
    }

    @Override
    protected Object createValue() {
        return new GetNodeExtendedResponse();
    }

    /**
     * This constructor is public, so instances other than INSTANCE can be created.
     */
    public GetNodeExtendedResponseDeserializer() {
        super(new GetNodeExtendedResponseFieldDeserializer());
    }

    static final class GetNodeExtendedResponseFieldDeserializer extends
            NodeExtendedDeserializer.NodeExtendedFieldDeserializer {
        @Override
        public <U extends IEditableNode> boolean handleField(final JsonParser jp,
                final String field, final U u) throws IOException {
            boolean retval = true;

            // The parent is asked first, so a field it accepts is never looked at here.
            if (!super.handleField(jp, field, u)) {
                // For an object that is not a GetNodeExtendedResponse, only the parent's fields
                // are set.
                if (u instanceof GetNodeExtendedResponse) {
                    final GetNodeExtendedResponse node = (GetNodeExtendedResponse) u;

                    if ("location".equals(field)) {
                        node.mLocation = SimpleDeserializers.deserializeString(jp);
                        // Returning true marks the location value as consumed.
                        return retval;
                    }
                }

                // Reached for unknown fields or for location on another type, and signals that the
                // value was left unread.
                retval = false;
            }

            return retval;
        }
    }

}
