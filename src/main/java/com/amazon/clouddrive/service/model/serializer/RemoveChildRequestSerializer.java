/*
 * Writes a RemoveChildRequest as a JSON object holding parentId and then childId, both strings
 * written through SimpleSerializers. The shared INSTANCE keeps no state between calls.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.RemoveChildRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON serializer for {@link RemoveChildRequest}
 */
public class RemoveChildRequestSerializer implements JsonSerializer<RemoveChildRequest> {
    /** Static singleton instance of RemoveChildRequestSerializer. */
    public static final JsonSerializer<RemoveChildRequest> INSTANCE =
        new RemoveChildRequestSerializer();

    // Private to prevent creating new instances outside of this class,
    // use RemoveChildRequestSerializer.INSTANCE instead.
    private RemoveChildRequestSerializer() {
    }

    @Override
    public final void serialize(@CheckForNull RemoveChildRequest value, JsonGenerator jgen)
        throws IOException {
        // A null request becomes JSON null, which keeps the output valid where a value is
        // expected.
        if (value == null) {
            jgen.writeNull();
        } else {
            jgen.writeStartObject();

            jgen.writeFieldName("parentId");
            SimpleSerializers.serializeString(value.getParentId(), jgen);

            jgen.writeFieldName("childId");
            SimpleSerializers.serializeString(value.getChildId(), jgen);

            // Closes the object, so that afterwards the generator is back in whatever context
            // enclosed this call.
            jgen.writeEndObject();
        }
    }
}
