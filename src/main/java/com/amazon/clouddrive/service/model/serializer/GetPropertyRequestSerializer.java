/*
 * Writes a GetPropertyRequest as a flat JSON object with the strings key, id and owner in that
 * order, or as JSON null when the request is null. Each value goes through
 * SimpleSerializers.serializeString with the same generator.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.GetPropertyRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * Serializes {@link GetPropertyRequest} model objects into JSON.
 */

public class GetPropertyRequestSerializer implements JsonSerializer<GetPropertyRequest> {

    public static final JsonSerializer<GetPropertyRequest> INSTANCE = new GetPropertyRequestSerializer();

    private GetPropertyRequestSerializer() {
    }

    @Override
    public final void serialize(@CheckForNull GetPropertyRequest object, JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            // The three name-then-value pairs must stay paired, because dropping a writeFieldName
            // would make Jackson reject the value that follows it.
            jg.writeStartObject();
            jg.writeFieldName("key");
            SimpleSerializers.serializeString(object.getKey(), jg);
            jg.writeFieldName("id");
            SimpleSerializers.serializeString(object.getId(), jg);
            jg.writeFieldName("owner");
            SimpleSerializers.serializeString(object.getOwner(), jg);
            jg.writeEndObject();
        }
    }
}
