/*
 * Reads a JSON array of strings into a list in input order, converting each element with
 * SimpleDeserializers.deserializeString. A JSON null yields null, [] yields an empty list, and any
 * other starting token throws.
 */
package com.amazon.clouddrive.service.model.deserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class AuthorListDeserializer implements JsonDeserializer<List<String>> {
    public static final JsonDeserializer<List<String>> INSTANCE = new AuthorListDeserializer();

    private AuthorListDeserializer() {
    }

    @CheckForNull
    @Override
    public List<String> deserialize(final JsonParser jp) throws IOException {
        List<String> result;
        final JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.VALUE_NULL) {
            result = null;
        } else if (t == JsonToken.START_ARRAY) {
            result = new ArrayList<String>();
            // For ["a","b"] the loop visits "a" and "b", then stops on END_ARRAY with a
            // two-element list; input that is cut short is caught by the isClosed check instead.
            while (jp.nextToken() != JsonToken.END_ARRAY) {
                if (jp.isClosed()) {
                    throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
                } else {
                    result.add(SimpleDeserializers.deserializeString(jp));
                }
            }
        } else {
            throw new JsonParseException("Expected start of array, got " + t, jp.getTokenLocation());
        }
        return result;
    }
}
