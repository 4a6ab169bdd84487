/*
 * Reads a SubscribePlanRequest from a JSON object on a Jackson streaming parser positioned at the
 * object's first token. It loops over field pairs until END_OBJECT, sets the four known string
 * fields and skips the rest. It returns null for a JSON null, so callers must check the result.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.SubscribePlanRequest;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class SubscribePlanRequestDeserializer implements JsonDeserializer<SubscribePlanRequest> {

    public static final JsonDeserializer<SubscribePlanRequest> INSTANCE = new SubscribePlanRequestDeserializer();

    private SubscribePlanRequestDeserializer() {
    }

    @Override
    public SubscribePlanRequest deserialize(JsonParser jsonParser) throws IOException {
        // Peek at the first token
        JsonToken token = jsonParser.getCurrentToken();

        if (token == JsonToken.VALUE_NULL) {
            // Allow the whole object be null
            return null;
        } else if (token != JsonToken.START_OBJECT) {
            // Any other starting token, an array or scalar for example, aborts the read here
            // before an object is created.
            throw new JsonParseException("Expected start of object, got " + token, jsonParser.getTokenLocation());
        }

        SubscribePlanRequest obj = new SubscribePlanRequest();

        // Read all tokens in the object
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                throw new JsonParseException("Expected field name, got " + token, jsonParser.getTokenLocation());
            }
            String fieldName = jsonParser.getCurrentName();
            // A null from nextToken means the input ended between a field name and its value.
            if (jsonParser.nextToken() == null) {
                throw new JsonParseException("Unexpected end of input", jsonParser.getTokenLocation());
            }

            // Deserialize the value for the field
            if ("planId".equals(fieldName)) {
                // The value reader is entered with the parser already on the value token.
                obj.setPlanId(SimpleDeserializers.deserializeString(jsonParser));
            } else if ("pendingPlanId".equals(fieldName)) {
                obj.setPendingPlanId(SimpleDeserializers.deserializeString(jsonParser));
            } else if ("paymentInstrumentId".equals(fieldName)) {
                obj.setPaymentInstrumentId(SimpleDeserializers.deserializeString(jsonParser));
            } else if ("marketplaceId".equals(fieldName)) {
                obj.setMarketplaceId(SimpleDeserializers.deserializeString(jsonParser));
            } else {
                // Unknown fields, including nested objects or arrays, are consumed so the next
                // nextToken lands on the following field name.
                jsonParser.skipChildren();
            }
        }

        // The parser is left on END_OBJECT; an enclosing reader advances past it.
        return obj;
    }
}
