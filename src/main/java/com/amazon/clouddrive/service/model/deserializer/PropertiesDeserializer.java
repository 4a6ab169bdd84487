/*
 * Builds a two-level HashMap from a JSON object: each outer key's value is read by
 * PropertyMapDeserializer into an inner map, and every outer key is kept.
 */
package com.amazon.clouddrive.service.model.deserializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Reads a node's properties: for each owner, its map of keys to values.
 */
public class PropertiesDeserializer implements JsonDeserializer<Map<String, Map<String, String>>> {

    public static final JsonDeserializer<Map<String, Map<String, String>>> INSTANCE = new PropertiesDeserializer();

    private PropertiesDeserializer() {
    }

    @CheckForNull
    @Override
    public Map<String, Map<String, String>> deserialize(final JsonParser parser) throws IOException {
        final JsonToken start = parser.getCurrentToken();
        if (start == JsonToken.VALUE_NULL) {
            return null;
        } else if (start != JsonToken.START_OBJECT) {
            // A top-level array or scalar throws, naming the token it found.
            throw new JsonParseException("Expected start of map, got " + start, parser.getTokenLocation());
        }
        final Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                throw new JsonParseException("Expected field name, got " + parser.getCurrentToken(),
                        parser.getTokenLocation());
            }
            final String key = parser.getCurrentName();
            if (parser.nextToken() == null) {
                throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
            }
            // The inner reader starts on the value token and must end on its closing token so the
            // next loop step finds the next outer key. A repeated outer key replaces the earlier
            // inner map rather than merging the two, so {"o":{"k":"1"},"o":{"j":"2"}} keeps only
            // j.
            result.put(key, PropertyMapDeserializer.INSTANCE.deserialize(parser));
        }
        return result;
    }
}
