package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.NodeRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON serializer for {@link NodeRequest}
 */
public class NodeRequestSerializer implements JsonSerializer<NodeRequest> {
    /** Static singleton instance of NodeRequestSerializer. */
    public static final JsonSerializer<NodeRequest> INSTANCE =
        new NodeRequestSerializer();

    // Private to prevent creating new instances outside of this class,
    // use NodeRequestSerializer.INSTANCE instead.
    private NodeRequestSerializer() {
    }

    /**
     * Writes a request as an object holding only applicationId, or a JSON null when the request is
     * null.
     */
    @Override
    public final void serialize(@CheckForNull NodeRequest value, JsonGenerator jgen)
        throws IOException {
        if (value == null) {
            jgen.writeNull();
        } else {
            jgen.writeStartObject();

            jgen.writeFieldName("applicationId");
            SimpleSerializers.serializeString(value.getApplicationId(), jgen);

            // An IOException before this line leaves the object unclosed in the generator.
            jgen.writeEndObject();
        }
    }
}
