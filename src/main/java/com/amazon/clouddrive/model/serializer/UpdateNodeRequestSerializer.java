/*
 * Writes an UpdateNodeRequest as a JSON object holding only the values the caller supplied. A null
 * request gives JSON null.
 */
package com.amazon.clouddrive.model.serializer;

import com.amazon.clouddrive.model.UpdateNodeRequest;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * Writes only the present values: {"name"}; an update with none is {}.
 */
public final class UpdateNodeRequestSerializer implements JsonSerializer<UpdateNodeRequest> {

    public static final JsonSerializer<UpdateNodeRequest> INSTANCE = new UpdateNodeRequestSerializer();

    private UpdateNodeRequestSerializer() { }

    @Override
    public void serialize(final UpdateNodeRequest value, final JsonGenerator jgen) throws IOException {
        if (value == null) {
            jgen.writeNull();
            return;
        }
        jgen.writeStartObject();
        // A null holder and an absent value both leave "name" out, so the output is then {}.
        if (value.mName != null && value.mName.isPresent()) {
            jgen.writeFieldName("name");
            SimpleSerializers.serializeString(value.mName.get(), jgen);
        }
        jgen.writeEndObject();
    }
}
