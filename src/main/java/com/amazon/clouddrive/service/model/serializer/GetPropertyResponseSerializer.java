/*
 * Writes a GetPropertyResponse as a JSON object in which the value key comes before key, both as
 * strings, or as JSON null when the response is null. The output key order follows the write
 * calls, not the getter names.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.GetPropertyResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * Serializes {@link GetPropertyResponse} model objects into JSON.
 */

public class GetPropertyResponseSerializer implements JsonSerializer<GetPropertyResponse> {

    public static final JsonSerializer<GetPropertyResponse> INSTANCE = new GetPropertyResponseSerializer();

    private GetPropertyResponseSerializer() {
    }

    @Override
    public final void serialize(@CheckForNull GetPropertyResponse object, JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            jg.writeFieldName("value");
            // The value is written through serializeString, so no numeric or other conversion
            // happens here.
            SimpleSerializers.serializeString(object.getValue(), jg);
            jg.writeFieldName("key");
            SimpleSerializers.serializeString(object.getKey(), jg);
            jg.writeEndObject();
        }
    }
}
