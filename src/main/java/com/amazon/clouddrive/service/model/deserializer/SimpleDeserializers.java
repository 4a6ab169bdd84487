/*
 * Gives the model readers one place to read JSON scalars. The String, Integer, Long and Boolean
 * readers pass straight to the same-named methods of another SimpleDeserializers class; the
 * primitive readers wrap those and map a null result to 0 or false; the Double reader works on the
 * token itself.
 */
package com.amazon.clouddrive.service.model.deserializer;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Readers for single JSON scalars, as the live client's; the primitive ones read JSON null as 0 or
 * false.
 */
public final class SimpleDeserializers {

    private SimpleDeserializers() {
    }

    public static String deserializeString(final JsonParser jp) throws IOException {
        return com.amazon.clouddrive.model.deserializer.SimpleDeserializers.deserializeString(jp);
    }

    public static Integer deserializeInteger(final JsonParser jp) throws IOException {
        return com.amazon.clouddrive.model.deserializer.SimpleDeserializers.deserializeInteger(jp);
    }

    public static Long deserializeLong(final JsonParser jp) throws IOException {
        return com.amazon.clouddrive.model.deserializer.SimpleDeserializers.deserializeLong(jp);
    }

    public static Boolean deserializeBoolean(final JsonParser jp) throws IOException {
        return com.amazon.clouddrive.model.deserializer.SimpleDeserializers.deserializeBoolean(jp);
    }

    /**
     * Turns a null from the Integer reader into 0, so a null result and 0 look alike to callers.
     */
    public static int deserializePrimitiveInt(final JsonParser jp) throws IOException {
        final Integer value = deserializeInteger(jp);
        return value == null ? 0 : value.intValue();
    }

    public static long deserializePrimitiveLong(final JsonParser jp) throws IOException {
        final Long value = deserializeLong(jp);
        return value == null ? 0L : value.longValue();
    }

    public static boolean deserializePrimitiveBoolean(final JsonParser jp) throws IOException {
        final Boolean value = deserializeBoolean(jp);
        // Short-circuits: a null result gives false without unboxing, so no NullPointerException
        // is thrown.
        return value != null && value.booleanValue();
    }

    /**
     * Reads a number token directly, accepts a numeric string after trimming spaces, so " 2.5 "
     * gives 2.5, and gives null for JSON null. A string that does not parse, such as "abc", throws
     * with the text; a boolean, object or array throws with the token type.
     */
    public static Double deserializeDouble(final JsonParser jp) throws IOException {
        final JsonToken token = jp.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        } else if (token == JsonToken.VALUE_NUMBER_INT || token == JsonToken.VALUE_NUMBER_FLOAT) {
            return Double.valueOf(jp.getDoubleValue());
        } else if (token == JsonToken.VALUE_STRING) {
            try {
                return Double.valueOf(jp.getText().trim());
            } catch (final NumberFormatException e) {
                throw new JsonParseException("Expected number, got " + jp.getText(), jp.getTokenLocation());
            }
        }
        throw new JsonParseException("Expected number, got " + token, jp.getTokenLocation());
    }
}
