/*
 * Turns a JSON object into a HashMap from each field name to the value MediaTypeUsageDeserializer
 * builds for it. A JSON null yields null, and any other starting token throws. The caller
 * positions the parser on the value's first token, and the parser is left on the object's closing
 * brace.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.MediaTypeUsage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class MediaTypeUsageMapDeserializer implements JsonDeserializer<Map<String, MediaTypeUsage>> {
    
    /**
     * This is a stateless singleton shared by all callers, and the private constructor keeps it
     * the only instance.
     */
    public static final JsonDeserializer<Map<String, MediaTypeUsage>> INSTANCE =
            new MediaTypeUsageMapDeserializer();
    
    private MediaTypeUsageMapDeserializer() {
        // hide constructor
    }
    
    @Override
    @CheckForNull
    public Map<String, MediaTypeUsage> deserialize(JsonParser parser) throws IOException {
        JsonToken token = parser.getCurrentToken();
        Map<String, MediaTypeUsage> result;
        if (token == JsonToken.VALUE_NULL) {
            result = null;
        } else if (token == JsonToken.START_OBJECT) {
            result = new HashMap<String, MediaTypeUsage>();
            // The loop stops at this object's closing brace, so {} produces an empty map. Because
            // entries go into a HashMap, the order of fields in the input is not kept.
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + token, parser.getTokenLocation());
                }
                String name = parser.getCurrentName();
                // Stepping past the key puts the parser on the value's first token for the nested
                // reader. A null token here means the input stopped after a key, and that is
                // reported as a parse error.
                if (parser.nextToken() != null) {
                    result.put(name,
                            MediaTypeUsageDeserializer.INSTANCE.deserialize(parser));
                } else {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
            }
        } else {
            throw new JsonParseException("Expected start of map, got " + token, parser.getTokenLocation());
        }
        return result;
    }
}
