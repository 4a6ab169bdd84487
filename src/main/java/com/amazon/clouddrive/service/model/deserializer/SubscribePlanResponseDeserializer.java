/*
 * Reads a JSON object into a SubscribePlanResponse, handing the subscription key to
 * SubscriptionInfoDeserializer and reading past every other key.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.SubscribePlanResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class SubscribePlanResponseDeserializer implements JsonDeserializer<SubscribePlanResponse> {

    public static final JsonDeserializer<SubscribePlanResponse> INSTANCE = new SubscribePlanResponseDeserializer();

    private SubscribePlanResponseDeserializer() {
    }

    @CheckForNull
    @Override
    public SubscribePlanResponse deserialize(final JsonParser parser) throws IOException {
        final JsonToken token = parser.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        } else if (token != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        final SubscribePlanResponse value = new SubscribePlanResponse();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                throw new JsonParseException("Expected field name, got " + parser.getCurrentToken(),
                        parser.getTokenLocation());
            }
            final String name = parser.getCurrentName();
            if (parser.nextToken() == null) {
                throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
            }
            // The JSON key is subscription while the setter is setSubscriptionInfo; a body using
            // subscriptionInfo as the key would be skipped and leave it unset.
            if ("subscription".equals(name)) {
                // The nested reader starts on this value's opening brace and returns on its
                // closing brace, so the loop's next nextToken lands on the following key; JSON
                // null here gives a null subscription, and a non-object value throws from inside
                // the nested reader.
                value.setSubscriptionInfo(SubscriptionInfoDeserializer.INSTANCE.deserialize(parser));
            } else {
                parser.skipChildren();
            }
        }
        return value;
    }
}
