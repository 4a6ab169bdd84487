package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.RestoreResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * No field is mapped; the body is checked for object shape and its contents discarded.
 */
public class RestoreResponseDeserializer implements JsonDeserializer<RestoreResponse> {

    public static final JsonDeserializer<RestoreResponse> INSTANCE = new RestoreResponseDeserializer();

    private RestoreResponseDeserializer() {
        // do nothing
    }

    @Override
    @CheckForNull
    public RestoreResponse deserialize(JsonParser parser) throws IOException {
        // Reads the current token, so the caller must already have advanced onto the value.
        JsonToken token = parser.getCurrentToken();
        RestoreResponse value;
        if (token == JsonToken.VALUE_NULL) {
            value = null;
        } else if (token == JsonToken.START_OBJECT) {
            value = new RestoreResponse();
            JSON_PARSER_WHILE_LOOP: while (
                parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException(
                        "Expected field name, got " + token, parser.getTokenLocation());
                } else {
                    String fieldName = parser.getCurrentName();
                    // A null token means the input ended between a key and its value.
                    JsonToken fieldValueToken = parser.nextToken();
                    if (fieldValueToken == null) {
                        throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                    } else {
                        // Leaves the parser on the value's last token; the loop condition then
                        // steps to the next key.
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
