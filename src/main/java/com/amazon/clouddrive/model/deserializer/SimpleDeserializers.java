/*
 * Converts the parser's current token into a String, Long, Integer or Boolean without advancing
 * it, so callers stay on the value's token. JSON null maps to null, and a token of the wrong kind
 * raises JsonParseException with the token's location.
 */
package com.amazon.clouddrive.model.deserializer;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Readers for single JSON scalars. The parser must be on the value; JSON null gives null.
 */
public final class SimpleDeserializers {

    private SimpleDeserializers() { }

    public static String deserializeString(final JsonParser jp) throws IOException {
        final JsonToken token = jp.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        }
        // A number or boolean is kept as its text.
        if (token == null || !token.isScalarValue()) {
            throw new JsonParseException("Expected string, got " + token, jp.getTokenLocation());
        }
        return jp.getText();
    }

    public static Integer deserializeInteger(final JsonParser jp) throws IOException {
        final Long value = deserializeLong(jp);
        // intValue keeps the low 32 bits, so 4294967297 becomes 1 and 2147483648 becomes
        // -2147483648.
        return value == null ? null : Integer.valueOf(value.intValue());
    }

    public static Long deserializeLong(final JsonParser jp) throws IOException {
        final JsonToken token = jp.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        } else if (token == JsonToken.VALUE_NUMBER_INT) {
            // A fractional number such as 1.5 is a VALUE_NUMBER_FLOAT token, not handled here, so
            // it ends in the exception below.
            return Long.valueOf(jp.getLongValue());
        } else if (token == JsonToken.VALUE_STRING) {
            try {
                // Quoted numbers are trimmed first, so " 42 " gives 42. "4.2" or "" throws
                // NumberFormatException, which is rethrown as a parse error naming the text.
                return Long.valueOf(jp.getText().trim());
            } catch (final NumberFormatException e) {
                throw new JsonParseException("Expected number, got " + jp.getText(), jp.getTokenLocation());
            }
        }
        throw new JsonParseException("Expected number, got " + token, jp.getTokenLocation());
    }

    public static Boolean deserializeBoolean(final JsonParser jp) throws IOException {
        final JsonToken token = jp.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        } else if (token == JsonToken.VALUE_TRUE || token == JsonToken.VALUE_FALSE) {
            return Boolean.valueOf(token == JsonToken.VALUE_TRUE);
        } else if (token == JsonToken.VALUE_STRING) {
            // Some bodies carry booleans as "true" / "false".
            return Boolean.valueOf(jp.getText().trim());
        }
        throw new JsonParseException("Expected boolean, got " + token, jp.getTokenLocation());
    }
}
