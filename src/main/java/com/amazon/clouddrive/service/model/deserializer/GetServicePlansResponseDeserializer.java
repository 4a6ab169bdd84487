/*
 * Reads a GetServicePlansResponse, whose one known key, servicePlans, is handed to
 * ServicePlansListDeserializer and stored through setServicePlansList. Every other key is skipped,
 * a JSON null yields null, and any other non-object token throws. If servicePlans is absent, the
 * list is never set on the new response.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.GetServicePlansResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GetServicePlansResponseDeserializer implements JsonDeserializer<GetServicePlansResponse> {

    public static final JsonDeserializer<GetServicePlansResponse> INSTANCE = new GetServicePlansResponseDeserializer();

    private GetServicePlansResponseDeserializer() {
    }

    @CheckForNull
    @Override
    public GetServicePlansResponse deserialize(final JsonParser parser) throws IOException {
        final JsonToken token = parser.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        } else if (token != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        final GetServicePlansResponse value = new GetServicePlansResponse();
        // An empty object {} exits at once and returns a response with no fields set.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                throw new JsonParseException("Expected field name, got " + parser.getCurrentToken(),
                        parser.getTokenLocation());
            }
            final String name = parser.getCurrentName();
            if (parser.nextToken() == null) {
                throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
            }
            if ("servicePlans".equals(name)) {
                // The nested reader starts on the value's first token and must leave the parser on
                // its last, so that the loop's nextToken lands on the next key.
                value.setServicePlansList(ServicePlansListDeserializer.INSTANCE.deserialize(parser));
            } else {
                parser.skipChildren();
            }
        }
        return value;
    }
}
