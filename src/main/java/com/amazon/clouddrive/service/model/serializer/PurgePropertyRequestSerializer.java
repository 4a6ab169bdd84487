/*
 * Writes a PurgePropertyRequest as a JSON object with the string fields key, id and owner, in that
 * order, each through SimpleSerializers. The shared INSTANCE keeps no state and writes into
 * whatever generator the caller passes.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.PurgePropertyRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON serializer for {@link PurgePropertyRequest}
 */
public class PurgePropertyRequestSerializer implements JsonSerializer<PurgePropertyRequest> {
    /** Static singleton instance of PurgePropertyRequestSerializer. */
    public static final JsonSerializer<PurgePropertyRequest> INSTANCE =
        new PurgePropertyRequestSerializer();

    // Private to prevent creating new instances outside of this class,
    // use PurgePropertyRequestSerializer.INSTANCE instead.
    private PurgePropertyRequestSerializer() {
    }

    @Override
    public final void serialize(@CheckForNull PurgePropertyRequest value, JsonGenerator jgen)
        throws IOException {
        // A null request is written as JSON null instead of an object, so a value still follows
        // the caller's field name.
        if (value == null) {
            jgen.writeNull();
        } else {
            jgen.writeStartObject();

            // Each field name is paired at once with its value, because the generator expects
            // exactly one value after every name.
            jgen.writeFieldName("key");
            SimpleSerializers.serializeString(value.getKey(), jgen);

            jgen.writeFieldName("id");
            SimpleSerializers.serializeString(value.getId(), jgen);

            jgen.writeFieldName("owner");
            SimpleSerializers.serializeString(value.getOwner(), jgen);

            jgen.writeEndObject();
        }
    }
}
