/*
 * Writes a ChangesRequest as one JSON object and leaves out any field that is null, so the output
 * carries only what the caller set. A null request becomes JSON null.
 */
package com.amazon.clouddrive.model.serializer;

import com.amazon.clouddrive.model.ChangesRequest;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * Writes {"checkpoint", "maxNodes", "includePurged"}, each only when set.
 */
public final class ChangesRequestSerializer implements JsonSerializer<ChangesRequest> {

    public static final JsonSerializer<ChangesRequest> INSTANCE = new ChangesRequestSerializer();

    private ChangesRequestSerializer() { }

    @Override
    public void serialize(final ChangesRequest value, final JsonGenerator jgen) throws IOException {
        if (value == null) {
            jgen.writeNull();
            return;
        }
        jgen.writeStartObject();
        if (value.checkpoint != null) {
            jgen.writeFieldName("checkpoint");
            SimpleSerializers.serializeString(value.checkpoint, jgen);
        }
        if (value.maxNodes != null) {
            jgen.writeFieldName("maxNodes");
            // maxNodes is written as a JSON number, unlike the two string-valued keys.
            jgen.writeNumber(value.maxNodes);
        }
        if (value.includePurged != null) {
            jgen.writeFieldName("includePurged");
            // includePurged is a String written through the string writer, so it appears quoted,
            // for example "includePurged": "true".
            SimpleSerializers.serializeString(value.includePurged, jgen);
        }
        jgen.writeEndObject();
    }
}
