/*
 * Reads a GetAccountInfoResponse from a JSON object. It sets termsOfUse and status from their
 * string values and skips every other key with its whole value. A JSON null yields null, and any
 * other non-object token throws. The parser is left on the object's closing token.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.GetAccountInfoResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GetAccountInfoResponseDeserializer implements JsonDeserializer<GetAccountInfoResponse> {

    public static final JsonDeserializer<GetAccountInfoResponse> INSTANCE = new GetAccountInfoResponseDeserializer();

    private GetAccountInfoResponseDeserializer() {
    }

    @CheckForNull
    @Override
    public GetAccountInfoResponse deserialize(final JsonParser parser) throws IOException {
        final JsonToken token = parser.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        } else if (token != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        final GetAccountInfoResponse value = new GetAccountInfoResponse();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                throw new JsonParseException("Expected field name, got " + parser.getCurrentToken(),
                        parser.getTokenLocation());
            }
            // The name is taken before nextToken, since that call leaves the parser on the value
            // and no longer on the key.
            final String name = parser.getCurrentName();
            // A null token here means the input ended right after a key.
            if (parser.nextToken() == null) {
                throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
            }
            if ("termsOfUse".equals(name)) {
                value.setTermsOfUse(SimpleDeserializers.deserializeString(parser));
            } else if ("status".equals(name)) {
                value.setStatus(SimpleDeserializers.deserializeString(parser));
            } else {
                // For {"termsOfUse":"v","status":"s","extra":[1,2]}, both strings are set and the
                // array is passed over in one call.
                parser.skipChildren();
            }
        }
        return value;
    }
}
