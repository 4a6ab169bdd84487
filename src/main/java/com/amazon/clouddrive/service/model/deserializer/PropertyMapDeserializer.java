/*
 * Reads a flat JSON object into a new HashMap, with each value read as a string, and returns null
 * for a JSON null. Every key is kept and none is skipped, so each value goes through
 * SimpleDeserializers.deserializeString.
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
 * Static deserializer class for a Map of Strings
 */
public class PropertyMapDeserializer implements JsonDeserializer<Map<String, String>> {

    public static final JsonDeserializer<Map<String, String>> INSTANCE = new PropertyMapDeserializer();

    private PropertyMapDeserializer() {
    }

    @CheckForNull
	@Override
    public Map<String, String> deserialize(final JsonParser parser) throws IOException
    {
        final JsonToken start = parser.getCurrentToken();
        final Map<String, String> result;
        if (start == JsonToken.VALUE_NULL) {
            result = null;
        } else if (start != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of map, got " + start, parser.getTokenLocation());
        } else {
            // The HashMap keeps no key order, and a repeated key overwrites the earlier entry:
            // {"a":"x","a":"y"} ends as a mapped to y.
            result = new HashMap<String, String>();
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + start, parser.getTokenLocation());
                }
                final String key = parser.getCurrentName();
                // Steps onto the value; a null token means the input ended right after a key.
                if (parser.nextToken() == null) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                } else {
                    result.put(key, SimpleDeserializers.deserializeString(parser));
                }
            }
        }
        return result;
    }
}
