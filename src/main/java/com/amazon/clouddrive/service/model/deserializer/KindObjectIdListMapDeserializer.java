/*
 * Builds a HashMap from a JSON object by reading each key's value with ObjectIdListDeserializer,
 * so every key of the object is kept, unlike the model readers that pass over unknown keys.
 */
package com.amazon.clouddrive.service.model.deserializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Reads a node's parents by kind: for each kind, a list of ids.
 */
public class KindObjectIdListMapDeserializer implements JsonDeserializer<Map<String, List<String>>> {

    public static final JsonDeserializer<Map<String, List<String>>> INSTANCE = new KindObjectIdListMapDeserializer();

    private KindObjectIdListMapDeserializer() {
    }

    @CheckForNull
    @Override
    public Map<String, List<String>> deserialize(final JsonParser parser) throws IOException {
        final JsonToken start = parser.getCurrentToken();
        if (start == JsonToken.VALUE_NULL) {
            return null;
        } else if (start != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of map, got " + start, parser.getTokenLocation());
        }
        // A new map each call; an empty object {} gives an empty map, while JSON null gave null
        // above.
        final Map<String, List<String>> result = new HashMap<String, List<String>>();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                throw new JsonParseException("Expected field name, got " + parser.getCurrentToken(),
                        parser.getTokenLocation());
            }
            final String key = parser.getCurrentName();
            // Guards against input that stops after a key, before its value.
            if (parser.nextToken() == null) {
                throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
            }
            // Whatever the list reader returns is stored as is. A repeated key replaces the
            // earlier entry, so {"a":["x"],"a":["y"]} leaves only the second list under a.
            result.put(key, ObjectIdListDeserializer.INSTANCE.deserialize(parser));
        }
        return result;
    }
}
