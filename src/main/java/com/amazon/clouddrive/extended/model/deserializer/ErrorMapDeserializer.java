/*
 * Reads a JSON object of name-to-integer pairs into a HashMap, and its singleton serves the
 * errorMap field of bulk responses. A JSON null yields a null map, an empty object an empty map,
 * and any other starting token throws a JsonParseException.
 */
package com.amazon.clouddrive.extended.model.deserializer;

import com.amazon.clouddrive.model.deserializer.JsonDeserializer;
import com.amazon.clouddrive.model.deserializer.SimpleDeserializers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public final class ErrorMapDeserializer implements JsonDeserializer {

    public static final JsonDeserializer<Map<String, Integer>> INSTANCE;

    static {
        INSTANCE = new ErrorMapDeserializer();
    }

    @Override
    public Object deserialize(final JsonParser jp) throws IOException {
        Map<String, Integer> map = null;

        final JsonToken token = jp.getCurrentToken();

        // The parser must already sit on the value's first token; this method checks it before
        // advancing.
        if (JsonToken.VALUE_NULL != token) {
            if (JsonToken.START_OBJECT != token) {
                throw new JsonParseException("Expected start of map, got " + token, jp.getTokenLocation());
            }

            map = new HashMap<String, Integer>();

            while (true) {
                // Each pass advances once: END_OBJECT ends the loop, otherwise the token has to be
                // a field name.
                if (JsonToken.END_OBJECT == jp.nextToken()) {
                    break;
                }

                if (JsonToken.FIELD_NAME != jp.getCurrentToken()) {
                    throw new JsonParseException("Expected field name, got " + token, jp.getTokenLocation());
                }

                final String key = jp.getCurrentName();

                // A null token here means the input ended right after a key.
                if (null == jp.nextToken()) {
                    throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
                }

                // Example: {"a":3,"a":4} yields a map holding a to 4, because put keeps the last
                // value for a repeated key.
                final Integer value = SimpleDeserializers.deserializeInteger(jp);

                map.put(key, value);
            }
        }

        return map;
    }

    /**
     * Private, so INSTANCE is the only instance.
     */
    private ErrorMapDeserializer() {
    }

}
