/*
 * Turns a flat JSON object of string values into a HashMap keyed by field name, or returns null
 * for a JSON null. Each pass expects a field name, steps onto its value and reads it as a string;
 * on return the parser sits on END_OBJECT.
 */
package com.amazon.clouddrive.model.deserializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public final class PropertyMapDeserializer implements JsonDeserializer {

    public static final JsonDeserializer<Map<String, String>> INSTANCE = new PropertyMapDeserializer();

    @Override
    public final Object deserialize(JsonParser jp) throws IOException {
        JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.VALUE_NULL)
            return null;
        else if (t != JsonToken.START_OBJECT)
            throw new JsonParseException("Expected start of map, got " + t,
                    jp.getTokenLocation());
        final Map<String, String> map = new HashMap<String, String>();
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            if (jp.getCurrentToken() != JsonToken.FIELD_NAME)
                throw new JsonParseException("Expected field name, got " + t,
                        jp.getTokenLocation());
            String fieldName = jp.getCurrentName();
            if (jp.nextToken() == null)
                throw new JsonParseException("Unexpected end of input",
                        jp.getTokenLocation());
            // HashMap.put keeps the last of any duplicate keys, so {"a":"1","a":"2"} yields a=2,
            // and the order of the JSON fields is not kept.
            map.put(fieldName, SimpleDeserializers.deserializeString(jp));
        }

        return map;
    }

    private PropertyMapDeserializer() { }

}
