/*
 * Turns a JSON array of strings into a List of String, or returns null for a JSON null, and throws
 * a JsonParseException on any other starting token. The parser must already sit on the array's
 * first token; on return it sits on the matching END_ARRAY.
 */
package com.amazon.clouddrive.model.deserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public final class ObjectIdListDeserializer implements JsonDeserializer {

    public static final JsonDeserializer<List<String>> INSTANCE = new ObjectIdListDeserializer();

    @Override
    public final Object deserialize(JsonParser jp) throws IOException {
        JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.VALUE_NULL)
            return null;
        else if (t != JsonToken.START_ARRAY)
            throw new JsonParseException("Expected start of array, got " + t,
                    jp.getTokenLocation());
        final List<String> list = new ArrayList<String>();
        // At end of input nextToken returns null, which never equals END_ARRAY, so the isClosed
        // check is what stops the loop on truncated input.
        while (jp.nextToken() != JsonToken.END_ARRAY) {
            if (jp.isClosed())
                throw new JsonParseException("Unexpected end of input",
                        jp.getTokenLocation());
            list.add(SimpleDeserializers.deserializeString(jp));
        }

        return list;
    }

    private ObjectIdListDeserializer() { }

}
