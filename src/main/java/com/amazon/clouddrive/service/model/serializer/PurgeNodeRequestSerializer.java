package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.PurgeNodeRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON serializer for {@link PurgeNodeRequest}
 */
public class PurgeNodeRequestSerializer implements JsonSerializer<PurgeNodeRequest> {
    /** Static singleton instance of PurgeNodeRequestSerializer. */
    public static final JsonSerializer<PurgeNodeRequest> INSTANCE =
        new PurgeNodeRequestSerializer();

    // Private to prevent creating new instances outside of this class,
    // use PurgeNodeRequestSerializer.INSTANCE instead.
    private PurgeNodeRequestSerializer() {
    }

    /**
     * Writes a purge request as an object with recurse and id, or a JSON null when the request is
     * null.
     */
    @Override
    public final void serialize(@CheckForNull PurgeNodeRequest value, JsonGenerator jgen)
        throws IOException {
        if (value == null) {
            jgen.writeNull();
        } else {
            jgen.writeStartObject();

            jgen.writeFieldName("recurse");
            // recurse goes through the string writer, not the boolean one used elsewhere.
            SimpleSerializers.serializeString(value.getRecurse(), jgen);

            jgen.writeFieldName("id");
            SimpleSerializers.serializeString(value.getId(), jgen);

            jgen.writeEndObject();
        }
    }
}
