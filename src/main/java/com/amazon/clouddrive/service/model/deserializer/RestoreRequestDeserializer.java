package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.RestoreRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Only "id" is read; any other key, including nested objects, is skipped.
 */
public class RestoreRequestDeserializer implements JsonDeserializer<RestoreRequest> {

    public static final JsonDeserializer<RestoreRequest> INSTANCE = new RestoreRequestDeserializer();

    private RestoreRequestDeserializer() {
        // do nothing
    }

    @Override
    @CheckForNull
    public RestoreRequest deserialize(JsonParser parser) throws IOException {
        // Must be START_OBJECT or VALUE_NULL; any other token throws instead of being skipped.
        JsonToken token = parser.getCurrentToken();
        RestoreRequest value;
        if (token == JsonToken.VALUE_NULL) {
            value = null;
        } else if (token == JsonToken.START_OBJECT) {
            // Created before the loop, so {} returns an instance with id unset rather than null.
            value = new RestoreRequest();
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
                        if ("id".equals(fieldName)) {
                            // The setter runs each time "id" appears, so with duplicates the last
                            // value is kept.
                            value.setId(SimpleDeserializers.deserializeString(parser));
                            continue JSON_PARSER_WHILE_LOOP;
                        } else {
                            parser.skipChildren();
                            continue JSON_PARSER_WHILE_LOOP;
                        }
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
