package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.SetupAccountRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Reads termsOfUse only; all other keys are skipped whole.
 */
public class SetupAccountRequestDeserializer implements JsonDeserializer<SetupAccountRequest> {

    public static final JsonDeserializer<SetupAccountRequest> INSTANCE = new SetupAccountRequestDeserializer();

    private SetupAccountRequestDeserializer() {
        // do nothing
    }

    @Override
    @CheckForNull
    public SetupAccountRequest deserialize(JsonParser parser) throws IOException {
        // The parser must sit on the value's first token; any token other than START_OBJECT or
        // VALUE_NULL throws.
        JsonToken token = parser.getCurrentToken();
        SetupAccountRequest value;
        if (token == JsonToken.VALUE_NULL) {
            value = null;
        } else if (token == JsonToken.START_OBJECT) {
            // Built before any field is seen, so {} yields a request with termsOfUse unset.
            value = new SetupAccountRequest();
            JSON_PARSER_WHILE_LOOP: while (
                parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException(
                        "Expected field name, got " + token, parser.getTokenLocation());
                } else {
                    String fieldName = parser.getCurrentName();
                    // Null means the input ended after a key with no value.
                    JsonToken fieldValueToken = parser.nextToken();
                    if (fieldValueToken == null) {
                        throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                    } else {
                        if ("termsOfUse".equals(fieldName)) {
                            // A repeated termsOfUse key overwrites the earlier value.
                            value.setTermsOfUse(SimpleDeserializers.deserializeString(parser));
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
