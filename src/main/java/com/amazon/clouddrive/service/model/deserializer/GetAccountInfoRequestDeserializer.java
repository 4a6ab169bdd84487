/*
 * Reads a JSON object, or JSON null, as a GetAccountInfoRequest while keeping none of its content:
 * each field is checked for shape and then skipped, so the result is a fresh, empty request or
 * null. The parser must start on the object's first token and stops on its closing brace.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.GetAccountInfoRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GetAccountInfoRequestDeserializer implements JsonDeserializer<GetAccountInfoRequest> {

    public static final JsonDeserializer<GetAccountInfoRequest> INSTANCE = new GetAccountInfoRequestDeserializer();

    private GetAccountInfoRequestDeserializer() {
    }

    @CheckForNull
    @Override
    public GetAccountInfoRequest deserialize(JsonParser parser) throws IOException {
        JsonToken token = parser.getCurrentToken();
        GetAccountInfoRequest value;
        if (token == JsonToken.VALUE_NULL) {
            value = null;
        } else if (token == JsonToken.START_OBJECT) {
            value = new GetAccountInfoRequest();
            while (true) {
                if (parser.nextToken() == JsonToken.END_OBJECT)
                    break;
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME)
                    throw new JsonParseException("Expected field name, got " + token, parser.getTokenLocation());
                parser.getCurrentName();
                if (parser.nextToken() == null)
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                // skipChildren carries the parser from an opening brace or bracket to its match,
                // so {"x":{"y":1}} is passed over in one step; a scalar value stays put and the
                // next loop turn moves on.
                parser.skipChildren();
            }
        } else {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        return value;
    }
}
