/*
 * Gives the service-model serializers one place to write scalar JSON values. The String, Long and
 * Boolean writers hand off to the same-named methods of
 * com.amazon.clouddrive.model.serializer.SimpleSerializers. The Integer and primitive writers call
 * the generator directly.
 */
package com.amazon.clouddrive.service.model.serializer;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * Writers for single JSON scalars, as the live client's; a null value is written as JSON null.
 */
public final class SimpleSerializers {

    /**
     * No instances; every method is static.
     */
    private SimpleSerializers() {
    }

    public static void serializeString(final String value, final JsonGenerator jg) throws IOException {
        com.amazon.clouddrive.model.serializer.SimpleSerializers.serializeString(value, jg);
    }

    public static void serializeLong(final Long value, final JsonGenerator jg) throws IOException {
        com.amazon.clouddrive.model.serializer.SimpleSerializers.serializeLong(value, jg);
    }

    public static void serializeBoolean(final Boolean value, final JsonGenerator jg) throws IOException {
        com.amazon.clouddrive.model.serializer.SimpleSerializers.serializeBoolean(value, jg);
    }

    public static void serializeInteger(final Integer value, final JsonGenerator jg) throws IOException {
        // A null Integer still has to produce a value token, here JSON null, because the caller
        // has already written a field name.
        if (value == null) {
            jg.writeNull();
        } else {
            // intValue unboxes the number, so 7 is written as the JSON integer 7 with no decimal
            // point.
            jg.writeNumber(value.intValue());
        }
    }

    /**
     * Primitives cannot be null, so this and the two writers below emit the value with no check.
     */
    public static void serializePrimitiveInt(final int value, final JsonGenerator jg) throws IOException {
        jg.writeNumber(value);
    }

    public static void serializePrimitiveLong(final long value, final JsonGenerator jg) throws IOException {
        jg.writeNumber(value);
    }

    public static void serializePrimitiveBoolean(final boolean value, final JsonGenerator jg) throws IOException {
        jg.writeBoolean(value);
    }
}
