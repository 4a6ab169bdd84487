/*
 * Reads a JSON object into a TrashRequest, copying the string fields recurse and id through their
 * setters and skipping every other field. The parser must already be on START_OBJECT or on a JSON
 * null, which yields null. Any other token raises JsonParseException. The loop alternates between
 * a field name and its value, and on return the parser sits on the object's END_OBJECT.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.TrashRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class TrashRequestDeserializer implements JsonDeserializer<TrashRequest> {

    /**
     * Cached instance of this class
     */
    public static final JsonDeserializer<TrashRequest> INSTANCE = new TrashRequestDeserializer();

    /**
     * Private constructor for the single instance of this class
     */
    private TrashRequestDeserializer() {
        // no op
    }

    /* (non-Javadoc)
     * @see com.amazon.clouddrive.service.model.deserializer.JsonDeserializer#deserialize(org.codehaus.jackson.JsonParser)
     */
    @Override
    @CheckForNull
    public TrashRequest deserialize(final JsonParser parser) throws IOException {
        final TrashRequest returnObject;
        JsonToken currentToken = parser.getCurrentToken();
        if (currentToken == JsonToken.VALUE_NULL) {
            returnObject = null;
        } else if (currentToken == JsonToken.START_OBJECT) {
            returnObject = new TrashRequest();
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + currentToken, parser.getTokenLocation());
                }
                final String jsonCurrentName = parser.getCurrentName();
                // Moves from the name onto its value; null here means the input ended right after
                // a field name.
                if (parser.nextToken() == null) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                // Names are matched exactly and case-sensitively. A repeated key calls the setter
                // again, so the last value wins.
                if ("recurse".equals(jsonCurrentName)) {
                    returnObject.setRecurse(SimpleDeserializers.deserializeString(parser));
                } else if ("id".equals(jsonCurrentName)) {
                    returnObject.setId(SimpleDeserializers.deserializeString(parser));
                } else {
                    // For an unknown field holding an object or array, this jumps to its matching
                    // end token so its contents are not read as fields; for a scalar it does
                    // nothing.
                    parser.skipChildren();
                }
            }
        } else {
            throw new JsonParseException("Expected start of object, got " + currentToken, parser.getTokenLocation());
        }
        return returnObject;
    }


}
