/*
 * Writes a ChangesResponse as a JSON object with a single contentEncoding key, or as a JSON null
 * when given null, through the shared INSTANCE.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.ChangesResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * Serializes {@link ChangesResponse} model objects into JSON.
 */

public class ChangesResponseSerializer implements JsonSerializer<ChangesResponse> {

    public static final JsonSerializer<ChangesResponse> INSTANCE = new ChangesResponseSerializer();

    private ChangesResponseSerializer() {
    }

    @Override
    public final void serialize(@CheckForNull ChangesResponse object, JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            // Inside an object, Jackson needs a field name before each value, so the name is
            // written before the string is handed to SimpleSerializers.
            jg.writeFieldName("contentEncoding");
            SimpleSerializers.serializeString(object.getContentEncoding(), jg);
            jg.writeEndObject();
        }
    }
}
