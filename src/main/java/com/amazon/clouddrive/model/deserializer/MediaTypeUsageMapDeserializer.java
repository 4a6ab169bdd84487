package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.model.MediaTypeUsage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/** Provides a deserializer for fields that hold a map of String to {@link MediaTypeUsage}. */
public final class MediaTypeUsageMapDeserializer implements JsonDeserializer<Map<String, MediaTypeUsage>> {

    /** Deserializer for {@link Map Map&lt;String, MediaTypeUsage&gt;}. */
    public static final JsonDeserializer<Map<String, MediaTypeUsage>>
            INSTANCE = new MediaTypeUsageMapDeserializer();

    private MediaTypeUsageMapDeserializer() { }

    @Override
    public Map<String, MediaTypeUsage> deserialize(JsonParser parser) throws IOException {
        // The parser must already be on the value; JSON null yields null, not an empty map.
        JsonToken token = parser.getCurrentToken();
        final Map<String, MediaTypeUsage> map;

        if (token == JsonToken.VALUE_NULL) {
            // json null value
            map = null;
        } else if (token == JsonToken.START_OBJECT) {
            // we have an actual map to parse
            map = new HashMap<String, MediaTypeUsage>();

            // each entry in the map has field name and value, so we need to loop through the fields
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                // Every entry starts with a key, so any other token here means malformed input.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + token, parser.getTokenLocation());
                }

                // get field name
                String name = parser.getCurrentName();

                // get the value
                if (parser.nextToken() == null) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                // The value deserializer starts on the value's first token and must stop on its
                // last, so the next step finds a key or END_OBJECT. Repeated keys keep the last
                // value.
                MediaTypeUsage value = MediaTypeUsageDeserializer.INSTANCE.deserialize(parser);

                // store name-value pair
                map.put(name, value);
            }
        } else {
            // some unknown value was present
            throw new JsonParseException("Expected start of map, got " + token, parser.getTokenLocation());
        }

        return map;
    }
}
