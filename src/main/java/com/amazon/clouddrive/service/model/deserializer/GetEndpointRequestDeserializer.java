/*
 * Consumes a JSON object, or JSON null, and returns a new GetEndpointRequest for the object or
 * null for null; no field of the input is stored, each one being validated as name-then-value and
 * skipped.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.GetEndpointRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GetEndpointRequestDeserializer implements JsonDeserializer<GetEndpointRequest> {

    /**
     * The class has no fields, so this single instance can be shared by all callers.
     */
    public static final JsonDeserializer<GetEndpointRequest> INSTANCE = new GetEndpointRequestDeserializer();

    private GetEndpointRequestDeserializer() {
    }

    @CheckForNull
    @Override
    public GetEndpointRequest deserialize(JsonParser parser) throws IOException {
        JsonToken token = parser.getCurrentToken();
        GetEndpointRequest value;
        if (token == JsonToken.VALUE_NULL) {
            value = null;
        } else if (token == JsonToken.START_OBJECT) {
            value = new GetEndpointRequest();
            while (true) {
                if (parser.nextToken() == JsonToken.END_OBJECT)
                    break;
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME)
                    throw new JsonParseException("Expected field name, got " + token, parser.getTokenLocation());
                parser.getCurrentName();
                // Moving onto the value before skipping is needed: skipChildren acts on the
                // current token, and on a field name it does nothing, so the next turn would find
                // the value where a name is expected and throw.
                if (parser.nextToken() == null)
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                parser.skipChildren();
            }
        } else {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        return value;
    }
}
