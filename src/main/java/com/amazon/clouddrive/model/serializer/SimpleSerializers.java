/*
 * Writes a String, Long, Boolean or list of Strings as a single JSON value, turning a null
 * argument into JSON null. A field name already written therefore always gets a value. The request
 * serializers here call serializeString and serializeStringList right after each writeFieldName.
 */
package com.amazon.clouddrive.model.serializer;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;

/**
 * Writers for single JSON values; a null value is written as JSON null.
 */
public final class SimpleSerializers {

    private SimpleSerializers() { }

    public static void serializeString(final String value, final JsonGenerator jgen) throws IOException {
        if (value == null) {
            jgen.writeNull();
        } else {
            jgen.writeString(value);
        }
    }

    public static void serializeLong(final Long value, final JsonGenerator jgen) throws IOException {
        if (value == null) {
            jgen.writeNull();
        } else {
            jgen.writeNumber(value.longValue());
        }
    }

    public static void serializeBoolean(final Boolean value, final JsonGenerator jgen) throws IOException {
        if (value == null) {
            jgen.writeNull();
        } else {
            jgen.writeBoolean(value.booleanValue());
        }
    }

    public static void serializeStringList(final List<String> values, final JsonGenerator jgen) throws IOException {
        if (values == null) {
            jgen.writeNull();
        } else {
            jgen.writeStartArray();
            // Each element goes through serializeString, so ["a", null] is written as ["a", null]
            // and an empty list as [].
            for (final String value : values) {
                serializeString(value, jgen);
            }
            jgen.writeEndArray();
        }
    }
}
