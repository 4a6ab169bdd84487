package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.RestoreRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON serializer for {@link RestoreRequest}
 */
public class RestoreRequestSerializer implements JsonSerializer<RestoreRequest> {
    /** Static singleton instance of RestoreRequestSerializer. */
    public static final JsonSerializer<RestoreRequest> INSTANCE =
        new RestoreRequestSerializer();

    // Private to prevent creating new instances outside of this class,
    // use RestoreRequestSerializer.INSTANCE instead.
    private RestoreRequestSerializer() {
    }

    /**
     * Writes a restore request as an object with id and resourceVersion, or a JSON null when the
     * request is null.
     */
    @Override
    public final void serialize(@CheckForNull RestoreRequest value, JsonGenerator jgen)
        throws IOException {
        if (value == null) {
            jgen.writeNull();
        } else {
            jgen.writeStartObject();

            jgen.writeFieldName("id");
            SimpleSerializers.serializeString(value.getId(), jgen);

            jgen.writeFieldName("resourceVersion");
            // resourceVersion goes through the string writer, unlike the long-typed version in
            // NodeInfo.
            SimpleSerializers.serializeString(value.getResourceVersion(), jgen);

            jgen.writeEndObject();
        }
    }
}
