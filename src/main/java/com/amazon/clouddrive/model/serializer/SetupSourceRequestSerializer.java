/*
 * Writes a SetupSourceRequest as one JSON object with all eight fields in a fixed order. Every key
 * is always written, a null field as JSON null, and a null request becomes JSON null.
 */
package com.amazon.clouddrive.model.serializer;

import com.amazon.clouddrive.model.SetupSourceRequest;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * Writes {"sourceApplicationName", "sourceVersion", "deviceClass", "devicePlatform", "deviceSerialNumber", "deviceFriendlyName", "deviceModel", "osVersion"}.
 */
public final class SetupSourceRequestSerializer implements JsonSerializer<SetupSourceRequest> {

    public static final JsonSerializer<SetupSourceRequest> INSTANCE = new SetupSourceRequestSerializer();

    private SetupSourceRequestSerializer() { }

    @Override
    public void serialize(final SetupSourceRequest value, final JsonGenerator jgen) throws IOException {
        if (value == null) {
            jgen.writeNull();
            return;
        }
        jgen.writeStartObject();
        // The generator needs each field name to be followed by exactly one value. Every
        // writeFieldName here is paired with a serializeString call, which writes null rather than
        // skipping, so a request with only osVersion set yields seven nulls and one string.
        jgen.writeFieldName("sourceApplicationName");
        SimpleSerializers.serializeString(value.sourceApplicationName, jgen);
        jgen.writeFieldName("sourceVersion");
        SimpleSerializers.serializeString(value.sourceVersion, jgen);
        jgen.writeFieldName("deviceClass");
        SimpleSerializers.serializeString(value.deviceClass, jgen);
        jgen.writeFieldName("devicePlatform");
        SimpleSerializers.serializeString(value.devicePlatform, jgen);
        jgen.writeFieldName("deviceSerialNumber");
        SimpleSerializers.serializeString(value.deviceSerialNumber, jgen);
        jgen.writeFieldName("deviceFriendlyName");
        SimpleSerializers.serializeString(value.deviceFriendlyName, jgen);
        jgen.writeFieldName("deviceModel");
        SimpleSerializers.serializeString(value.deviceModel, jgen);
        jgen.writeFieldName("osVersion");
        SimpleSerializers.serializeString(value.osVersion, jgen);
        jgen.writeEndObject();
    }
}
