package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.RemoveChildRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Reads parentId and childId; other keys are skipped, so extra fields in the input do not break
 * parsing.
 */
public class RemoveChildRequestDeserializer implements JsonDeserializer<RemoveChildRequest> {

    public static final JsonDeserializer<RemoveChildRequest> INSTANCE = new RemoveChildRequestDeserializer();

    private RemoveChildRequestDeserializer() {
        // do nothing
    }

    @Override
    @CheckForNull
    public RemoveChildRequest deserialize(JsonParser parser) throws IOException {
        // Expects the parser on the value's first token. On return it sits on the matching
        // END_OBJECT, and the caller advances past it.
        JsonToken token = parser.getCurrentToken();
        RemoveChildRequest value;
        if (token == JsonToken.VALUE_NULL) {
            value = null;
        } else if (token == JsonToken.START_OBJECT) {
            value = new RemoveChildRequest();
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
                        // Keys match case-sensitively. A repeated key calls the setter again, so
                        // the last occurrence wins.
                        if ("parentId".equals(fieldName)) {
                            value.setParentId(SimpleDeserializers.deserializeString(parser));
                            continue JSON_PARSER_WHILE_LOOP;
                        } else if ("childId".equals(fieldName)) {
                            value.setChildId(SimpleDeserializers.deserializeString(parser));
                            continue JSON_PARSER_WHILE_LOOP;
                        } else {
                            // Unknown values, nested or not, are consumed whole so the next loop
                            // step lands on a key.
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
