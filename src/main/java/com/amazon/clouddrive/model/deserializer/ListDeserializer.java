package com.amazon.clouddrive.model.deserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/** Json deserializer for a list of a certain type. */
public class ListDeserializer<T> implements JsonDeserializer<List<T>> {
    /**
     * Reads one element from its first token and must leave the parser on that element's last
     * token.
     */
    private final JsonDeserializer<T> mDeserializer;

    /** Construct a list deserializer with a specified list entry deserializer. */
    public ListDeserializer(JsonDeserializer<T> deserializer) {
        mDeserializer = deserializer;
    }

    @Override
    public final List<T> deserialize(JsonParser parser) throws IOException {
        // JSON null gives null rather than an empty list; any token other than START_ARRAY or null
        // fails.
        final JsonToken token = parser.getCurrentToken();
        final List<T> list;

        if (token == JsonToken.VALUE_NULL) {
            // json null value
            list = null;
        } else if (token == JsonToken.START_ARRAY) {
            // we have an actual list to parse
            list = new ArrayList<T>();

            // read each entry and populate the list
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                // End of input is caught here, since the loop stops only on END_ARRAY.
                if (parser.isClosed()) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                list.add(mDeserializer.deserialize(parser));
            }
        } else {
            // some unknown value was present
            throw new JsonParseException("Expected start of array, got " + token, parser.getTokenLocation());
        }

        return list;
    }
}
