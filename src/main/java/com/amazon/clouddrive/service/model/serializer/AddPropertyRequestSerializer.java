/*
 * Writes an AddPropertyRequest as a JSON object with the keys id, owner, key and value, in that
 * order, or as JSON null for a null request. Each value goes through the string writer.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.AddPropertyRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

public class AddPropertyRequestSerializer implements JsonSerializer<AddPropertyRequest> {

    public static final JsonSerializer<AddPropertyRequest> INSTANCE = new AddPropertyRequestSerializer();

    private AddPropertyRequestSerializer() {
    }

    @Override
    public void serialize(@CheckForNull final AddPropertyRequest object, final JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            // Every one of the four field names is written whatever its value. What appears for a
            // null getter result is left to the string writer.
            jg.writeStartObject();
            jg.writeFieldName("id");
            SimpleSerializers.serializeString(object.getId(), jg);
            jg.writeFieldName("owner");
            SimpleSerializers.serializeString(object.getOwner(), jg);
            jg.writeFieldName("key");
            SimpleSerializers.serializeString(object.getKey(), jg);
            jg.writeFieldName("value");
            SimpleSerializers.serializeString(object.getValue(), jg);
            jg.writeEndObject();
        }
    }
}
