/*
 * Reads a GetQuotaResponse from a JSON object. quota and available are read as primitive longs,
 * lastCalculated as a string, and anything else is skipped. A JSON null gives null, other
 * non-object tokens throw, and the parser ends on the object's closing token.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.GetQuotaResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GetQuotaResponseDeserializer implements JsonDeserializer<GetQuotaResponse> {

    public static final JsonDeserializer<GetQuotaResponse> INSTANCE = new GetQuotaResponseDeserializer();

    private GetQuotaResponseDeserializer() {
    }

    @CheckForNull
    @Override
    public GetQuotaResponse deserialize(final JsonParser parser) throws IOException {
        final JsonToken token = parser.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        } else if (token != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        final GetQuotaResponse value = new GetQuotaResponse();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                throw new JsonParseException("Expected field name, got " + parser.getCurrentToken(),
                        parser.getTokenLocation());
            }
            // The name must be read while the parser still sits on the key, because the next step
            // moves it to the value.
            final String name = parser.getCurrentName();
            if (parser.nextToken() == null) {
                throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
            }
            if ("quota".equals(name)) {
                // quota and available use the primitive reader, unlike size and version in
                // ContentPropertiesDeserializer, which use deserializeLong.
                value.setQuota(SimpleDeserializers.deserializePrimitiveLong(parser));
            } else if ("available".equals(name)) {
                value.setAvailable(SimpleDeserializers.deserializePrimitiveLong(parser));
            } else if ("lastCalculated".equals(name)) {
                value.setLastCalculated(SimpleDeserializers.deserializeString(parser));
            } else {
                // An unknown key such as "extra":{"a":[1]} is passed over, with all its nesting,
                // in one call.
                parser.skipChildren();
            }
        }
        return value;
    }
}
