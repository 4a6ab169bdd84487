/*
 * Turns a JSON array of strings into a List of String, returns null for a JSON null, and throws on
 * any other starting token. Elements are read one by one with
 * SimpleDeserializers.deserializeString, and the parser ends on the array's END_ARRAY.
 */
package com.amazon.clouddrive.model.deserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public final class TransformListDeserializer implements JsonDeserializer {

    public static final JsonDeserializer<List<String>> INSTANCE = new TransformListDeserializer();

    @Override
    public final Object deserialize(JsonParser jp) throws IOException {
        JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.VALUE_NULL)
            return null;
        else if (t != JsonToken.START_ARRAY)
            throw new JsonParseException("Expected start of array, got " + t,
                    jp.getTokenLocation());
        final List<String> list = new ArrayList<String>();
        while (jp.nextToken() != JsonToken.END_ARRAY) {
            // Once input runs out, nextToken returns null rather than END_ARRAY, so this check
            // ends the loop with a parse error.
            if (jp.isClosed())
                throw new JsonParseException("Unexpected end of input",
                        jp.getTokenLocation());
            list.add(SimpleDeserializers.deserializeString(jp));
        }

        return list;
    }

    private TransformListDeserializer() { }

}
