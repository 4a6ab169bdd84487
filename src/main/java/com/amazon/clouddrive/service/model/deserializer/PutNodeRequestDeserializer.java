package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.PutNodeRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * No field is mapped, so all keys are skipped and the request comes back empty.
 */
public class PutNodeRequestDeserializer implements JsonDeserializer<PutNodeRequest> {

    public static final JsonDeserializer<PutNodeRequest> INSTANCE = new PutNodeRequestDeserializer();

    private PutNodeRequestDeserializer() {
        // do nothing
    }

    @Override
    @CheckForNull
    public PutNodeRequest deserialize(JsonParser parser) throws IOException {
        // The caller positions the parser on the value's first token before calling.
        JsonToken token = parser.getCurrentToken();
        PutNodeRequest value;
        if (token == JsonToken.VALUE_NULL) {
            value = null;
        } else if (token == JsonToken.START_OBJECT) {
            value = new PutNodeRequest();
            JSON_PARSER_WHILE_LOOP: while (
                parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException(
                        "Expected field name, got " + token, parser.getTokenLocation());
                } else {
                    String fieldName = parser.getCurrentName();
                    // Moves onto the field's value; null here means the input ended mid-object.
                    JsonToken fieldValueToken = parser.nextToken();
                    if (fieldValueToken == null) {
                        throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                    } else {
                        // For a scalar this is a no-op; for an object or array it jumps to the
                        // matching end token.
                        parser.skipChildren();
                        continue JSON_PARSER_WHILE_LOOP;
                    }
                }
            }
        } else {
            throw new JsonParseException(
                "Expected start of object, got " + token, parser.getTokenLocation());
        }
        return value;
    }
}
