/*
 * Reads a JSON array of strings into a List<String>, sending each element through
 * SimpleDeserializers.deserializeString. The parser must already be on the array's opening token
 * or on a JSON null, which yields null. Other tokens raise JsonParseException, and on success the
 * parser is left on END_ARRAY.
 */
package com.amazon.clouddrive.service.model.deserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class TransformListDeserializer implements JsonDeserializer<List<String>> {

    /**
     * Cached instance of this class
     */
    public static final JsonDeserializer<List<String>> INSTANCE = new TransformListDeserializer();

    /**
     * Private constructor for the single instance of this class
     */
    private TransformListDeserializer() {
        // no op
    }

    /* (non-Javadoc)
     * @see com.amazon.clouddrive.service.model.deserializer.JsonDeserializer#deserialize(org.codehaus.jackson.JsonParser)
     */
    @Override
    @CheckForNull
    public List<String> deserialize(final JsonParser parser) throws IOException {
        final List<String> returnObject;
        JsonToken currentToken = parser.getCurrentToken();
        if (currentToken == JsonToken.VALUE_NULL) {
            returnObject = null;
        } else if (currentToken == JsonToken.START_ARRAY) {
            returnObject = new ArrayList<String>();
            // For example, ["a","b"] runs the loop twice and returns a two-item list, while []
            // returns an empty list, not null.
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                if (parser.isClosed()) {
                    // Guards against input that ends inside the array, where nextToken yields null
                    // rather than END_ARRAY.
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                returnObject.add(SimpleDeserializers.deserializeString(parser));
            }
        } else {
            throw new JsonParseException("Expected start of array, got " + currentToken, parser.getTokenLocation());
        }
        return returnObject;
    }

}
