/*
 * Reads a JSON object, or JSON null, into a map from each field name to an integer read by the
 * simple integer deserializer. The parser must start on the value's first token and finishes on
 * the closing brace.
 */
package com.amazon.clouddrive.service.model.deserializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class ErrorMapDeserializer implements JsonDeserializer<Map<String, Integer>> {

    public static final JsonDeserializer<Map<String, Integer>> INSTANCE = new ErrorMapDeserializer();

    private ErrorMapDeserializer() {
    }

    @CheckForNull
    @Override
    public Map<String, Integer> deserialize(JsonParser parser) throws IOException {
        JsonToken token = parser.getCurrentToken();
        Map<String, Integer> value;
        if (token == JsonToken.VALUE_NULL) {
            value = null;
        } else if (token == JsonToken.START_OBJECT) {
            // A HashMap keeps no key order, and put lets a repeated key keep only its later value:
            // {"a":1,"a":2} yields a map holding a=2.
            value = new HashMap<String, Integer>();
            while (true) {
                if (parser.nextToken() == JsonToken.END_OBJECT)
                    break;
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME)
                    throw new JsonParseException("Expected field name, got " + token, parser.getTokenLocation());
                String fieldName = parser.getCurrentName();
                // Steps from the name to its value; null here means the input stopped after a
                // name.
                if (parser.nextToken() == null)
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                value.put(fieldName, SimpleDeserializers.deserializeInteger(parser));
            }
        } else {
            throw new JsonParseException("Expected start of map, got " + token, parser.getTokenLocation());
        }
        return value;
    }
}
