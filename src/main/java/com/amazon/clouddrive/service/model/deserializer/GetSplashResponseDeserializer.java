/*
 * Reads one JSON object into a GetSplashResponse, taking the splashId, url and splashText strings
 * and passing over every other key together with its whole value. It starts on the object's
 * opening brace and stops on its closing brace, so a caller looping over its own keys can call
 * nextToken and land on the next one.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.GetSplashResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GetSplashResponseDeserializer implements JsonDeserializer<GetSplashResponse> {

    public static final JsonDeserializer<GetSplashResponse> INSTANCE = new GetSplashResponseDeserializer();

    private GetSplashResponseDeserializer() {
    }

    @CheckForNull
    @Override
    public GetSplashResponse deserialize(final JsonParser parser) throws IOException {
        // JSON null gives null rather than an empty response; a string, number or array here
        // throws with the token's location.
        final JsonToken token = parser.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        } else if (token != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        final GetSplashResponse value = new GetSplashResponse();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                throw new JsonParseException("Expected field name, got " + parser.getCurrentToken(),
                        parser.getTokenLocation());
            }
            final String name = parser.getCurrentName();
            if (parser.nextToken() == null) {
                throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
            }
            if ("splashId".equals(name)) {
                value.setSplashId(SimpleDeserializers.deserializeString(parser));
            } else if ("url".equals(name)) {
                value.setUrl(SimpleDeserializers.deserializeString(parser));
            } else if ("splashText".equals(name)) {
                value.setSplashText(SimpleDeserializers.deserializeString(parser));
            } else {
                // An unknown key whose value is an object or array is read past up to its matching
                // end; a scalar value is already the current token, so this does nothing.
                parser.skipChildren();
            }
        }
        return value;
    }
}
