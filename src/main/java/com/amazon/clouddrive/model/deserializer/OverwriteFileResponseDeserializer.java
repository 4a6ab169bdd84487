/*
 * Reads a JSON object into a new OverwriteFileResponse, returns null for a JSON null, and throws
 * on any other starting token. For each field, the name is read and the parser is moved onto its
 * value. The NodeFieldDeserializer held by the singleton then fills the matching response field,
 * and fields it does not recognise are skipped whole. On return the parser sits on the object's
 * END_OBJECT.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.model.OverwriteFileResponse;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public final class OverwriteFileResponseDeserializer implements JsonDeserializer {

    public static final JsonDeserializer<OverwriteFileResponse> INSTANCE = new OverwriteFileResponseDeserializer();

    private final NodeDeserializer.NodeFieldDeserializer mFieldHandler = new NodeDeserializer.NodeFieldDeserializer();

    @Override
    public final Object deserialize(JsonParser jp) throws IOException {
        JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.VALUE_NULL)
            return null;
        else if (t != JsonToken.START_OBJECT)
            throw new JsonParseException("Expected start of object, got " + t,
                    jp.getTokenLocation());
        final OverwriteFileResponse response = new OverwriteFileResponse();
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            if (jp.getCurrentToken() != JsonToken.FIELD_NAME)
                throw new JsonParseException("Expected field name, got " + t,
                        jp.getTokenLocation());
            String fieldName = jp.getCurrentName();
            if (jp.nextToken() == null)
                throw new JsonParseException("Unexpected end of input",
                        jp.getTokenLocation());
            // A false result means the value was left unread; skipChildren jumps past a nested
            // object or array so the next nextToken lands on the following field name, and does
            // nothing for a scalar value.
            if (!mFieldHandler.handleField(jp, fieldName, response)) {
                jp.skipChildren();
            }
        }

        return response;
    }

    private OverwriteFileResponseDeserializer() { }

}
