/*
 * Reads a JSON object into a SubscriptionInfo, one branch per known key. Identifiers, status and
 * the three date fields are taken as strings, the two period numbers as boxed Integers and the two
 * flags as boxed Booleans, while unknown keys are read past with their values. The boxed readers
 * are used throughout, so each reader's result, null included, reaches its setter unchanged.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.SubscriptionInfo;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class SubscriptionInfoDeserializer implements JsonDeserializer<SubscriptionInfo> {

    public static final JsonDeserializer<SubscriptionInfo> INSTANCE = new SubscriptionInfoDeserializer();

    private SubscriptionInfoDeserializer() {
    }

    @CheckForNull
    @Override
    public SubscriptionInfo deserialize(final JsonParser parser) throws IOException {
        // Used both at top level and nested under SubscribePlanResponse, so it must start on the
        // value token and return on its own closing brace.
        final JsonToken token = parser.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        } else if (token != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        final SubscriptionInfo value = new SubscriptionInfo();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                throw new JsonParseException("Expected field name, got " + parser.getCurrentToken(),
                        parser.getTokenLocation());
            }
            final String name = parser.getCurrentName();
            if (parser.nextToken() == null) {
                throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
            }
            if ("subscriptionId".equals(name)) {
                value.setSubscriptionId(SimpleDeserializers.deserializeString(parser));
            } else if ("planId".equals(name)) {
                value.setPlanId(SimpleDeserializers.deserializeString(parser));
            } else if ("marketplaceId".equals(name)) {
                value.setMarketplaceId(SimpleDeserializers.deserializeString(parser));
            } else if ("subscriptionStatus".equals(name)) {
                value.setSubscriptionStatus(SimpleDeserializers.deserializeString(parser));
            } else if ("subscriptionStartDate".equals(name)) {
                // Dates stay as the strings read; nothing here parses or compares them.
                value.setSubscriptionStartDate(SimpleDeserializers.deserializeString(parser));
            } else if ("statusStartDate".equals(name)) {
                value.setStatusStartDate(SimpleDeserializers.deserializeString(parser));
            } else if ("contractEndDate".equals(name)) {
                value.setContractEndDate(SimpleDeserializers.deserializeString(parser));
            } else if ("currentBillingPeriod".equals(name)) {
                // deserializeInteger, not deserializePrimitiveInt, so a null result stays null
                // instead of becoming 0.
                value.setCurrentBillingPeriod(SimpleDeserializers.deserializeInteger(parser));
            } else if ("currentContractPeriod".equals(name)) {
                value.setCurrentContractPeriod(SimpleDeserializers.deserializeInteger(parser));
            } else if ("autoRenewEnabled".equals(name)) {
                value.setAutoRenewEnabled(SimpleDeserializers.deserializeBoolean(parser));
            } else if ("hasOpenProblems".equals(name)) {
                value.setHasOpenProblems(SimpleDeserializers.deserializeBoolean(parser));
            } else {
                // With {"planId":"p","notes":[1,2]}, planId is set and the notes array is skipped
                // through its closing bracket, leaving the loop on that bracket before it reads
                // the next token.
                parser.skipChildren();
            }
        }
        return value;
    }
}
