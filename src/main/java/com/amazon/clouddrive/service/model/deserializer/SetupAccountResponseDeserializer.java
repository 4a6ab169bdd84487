package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.SetupAccountResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The body is parsed for shape only; every key is skipped and an empty instance is returned.
 */
public class SetupAccountResponseDeserializer implements JsonDeserializer<SetupAccountResponse> {

    public static final JsonDeserializer<SetupAccountResponse> INSTANCE = new SetupAccountResponseDeserializer();

    private SetupAccountResponseDeserializer() {
        // do nothing
    }

    @Override
    @CheckForNull
    public SetupAccountResponse deserialize(JsonParser parser) throws IOException {
        // Must be called with the parser on the value's first token, not before it.
        JsonToken token = parser.getCurrentToken();
        SetupAccountResponse value;
        // JSON null maps to a null response, which callers must check.
        if (token == JsonToken.VALUE_NULL) {
            value = null;
        } else if (token == JsonToken.START_OBJECT) {
            value = new SetupAccountResponse();
            JSON_PARSER_WHILE_LOOP: while (
                parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException(
                        "Expected field name, got " + token, parser.getTokenLocation());
                } else {
                    String fieldName = parser.getCurrentName();
                    JsonToken fieldValueToken = parser.nextToken();
                    if (fieldValueToken == null) {
                        throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                    } else {
                        // Skips nested structures whole, so the loop always resumes on a key or
                        // END_OBJECT.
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
