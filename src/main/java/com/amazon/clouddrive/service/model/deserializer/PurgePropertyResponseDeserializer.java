package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.PurgePropertyResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Every key is skipped, so any object, even {}, yields an empty PurgePropertyResponse.
 */
public class PurgePropertyResponseDeserializer implements JsonDeserializer<PurgePropertyResponse> {

    public static final JsonDeserializer<PurgePropertyResponse> INSTANCE = new PurgePropertyResponseDeserializer();

    private PurgePropertyResponseDeserializer() {
        // do nothing
    }

    @Override
    @CheckForNull
    public PurgePropertyResponse deserialize(JsonParser parser) throws IOException {
        // The parser must already sit on the value's first token; nothing here advances to it.
        JsonToken token = parser.getCurrentToken();
        PurgePropertyResponse value;
        // JSON null gives a null result, hence CheckForNull.
        if (token == JsonToken.VALUE_NULL) {
            value = null;
        } else if (token == JsonToken.START_OBJECT) {
            value = new PurgePropertyResponse();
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
                        // Skips a nested object or array whole, so the loop's next token is the
                        // next key or END_OBJECT.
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
