/*
 * Reads past a JSON object for an update-node request and returns a new, unfilled
 * UpdateNodeRequest, since no field name is matched to a setter. A JSON null gives null, and any
 * token other than START_OBJECT raises JsonParseException. The parser must already be on the value
 * when this is called.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.UpdateNodeRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class UpdateNodeRequestDeserializer implements JsonDeserializer<UpdateNodeRequest> {

    /**
     * Cached instance of this class
     */
    public static final JsonDeserializer<UpdateNodeRequest> INSTANCE = new UpdateNodeRequestDeserializer();

    /**
     * Private constructor for the single instance of this class
     */
    private UpdateNodeRequestDeserializer() {
        // no op
    }

    /* (non-Javadoc)
     * @see com.amazon.clouddrive.service.model.deserializer.JsonDeserializer#deserialize(org.codehaus.jackson.JsonParser)
     */
    @Override
    @CheckForNull
    public UpdateNodeRequest deserialize(final JsonParser parser) throws IOException {
        final UpdateNodeRequest returnObject;
        JsonToken currentToken = parser.getCurrentToken();
        if (currentToken == JsonToken.VALUE_NULL) {
            returnObject = null;
        } else if (currentToken == JsonToken.START_OBJECT) {
            returnObject = new UpdateNodeRequest();
            // Each iteration expects a FIELD_NAME followed by its value. The loop ends on
            // END_OBJECT, which is where the caller finds the parser.
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + currentToken, parser.getTokenLocation());
                }
                parser.getCurrentName();
                if (parser.nextToken() == null) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                // Skips a nested object or array wholesale so its inner fields are not taken as
                // this object's fields; a scalar value needs no further step.
                parser.skipChildren();
            }
        } else {
            throw new JsonParseException("Expected start of object, got " + currentToken, parser.getTokenLocation());
        }
        return returnObject;
    }


}
