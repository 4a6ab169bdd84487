/*
 * Consumes a JSON object in the shape of a trash response and returns a freshly constructed
 * TrashResponse without copying any field into it. The parser must be on START_OBJECT or a JSON
 * null, which yields null; other tokens raise JsonParseException. Walking the fields one by one
 * still checks the structure and leaves the parser on END_OBJECT, so an enclosing deserializer can
 * carry on from there.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.TrashResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class TrashResponseDeserializer implements JsonDeserializer<TrashResponse> {

    /**
     * Cached instance of this class
     */
    public static final JsonDeserializer<TrashResponse> INSTANCE = new TrashResponseDeserializer();

    /**
     * Private constructor for the single instance of this class
     */
    private TrashResponseDeserializer() {
        // no op
    }

    /* (non-Javadoc)
     * @see com.amazon.clouddrive.service.model.deserializer.JsonDeserializer#deserialize(org.codehaus.jackson.JsonParser)
     */
    @Override
    @CheckForNull
    public TrashResponse deserialize(final JsonParser parser) throws IOException {
        final TrashResponse returnObject;
        JsonToken currentToken = parser.getCurrentToken();
        if (currentToken == JsonToken.VALUE_NULL) {
            returnObject = null;
        } else if (currentToken == JsonToken.START_OBJECT) {
            returnObject = new TrashResponse();
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + currentToken, parser.getTokenLocation());
                }
                parser.getCurrentName();
                if (parser.nextToken() == null) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                // Every value is discarded. Nested objects and arrays are skipped to their closing
                // token, and scalars are already consumed. For {"a":1,"b":[2]} the result is an
                // empty TrashResponse.
                parser.skipChildren();
            }
        } else {
            throw new JsonParseException("Expected start of object, got " + currentToken, parser.getTokenLocation());
        }
        return returnObject;
    }


}
