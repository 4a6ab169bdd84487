/*
 * Reads a JSON array of strings into a new ArrayList, keeping element order, and returns null for
 * a JSON null. Each element is passed to SimpleDeserializers.deserializeString with the parser on
 * that element's token.
 */
package com.amazon.clouddrive.service.model.deserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Static deserializer class for a list of {@link String}s
 */
public class ObjectIdListDeserializer implements JsonDeserializer<List<String>> {

    public static final JsonDeserializer<List<String>> INSTANCE = new ObjectIdListDeserializer();

    private ObjectIdListDeserializer() {
    }

    @CheckForNull
	@Override
    public List<String> deserialize(final JsonParser parser) throws IOException {
        final JsonToken start = parser.getCurrentToken();
        final List<String> result;
        if (start == JsonToken.VALUE_NULL) {
            result = null;
        } else if (start != JsonToken.START_ARRAY) {
            throw new JsonParseException("Expected start of array, got " + start, parser.getTokenLocation());
        } else {
            result = new ArrayList<String>();
            // Stops at the array's closing bracket and leaves the parser on it for the enclosing
            // deserializer; [] gives an empty list, and ["a","b"] gives a list of two in that
            // order.
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                // End of input is detected here by asking whether the parser is closed, not by
                // testing for a null token.
                if (parser.isClosed()) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                } else {
                    result.add(SimpleDeserializers.deserializeString(parser));
                }
            }
        }
        return result;
    }
}
