/*
 * Writes a plan-subscription response to a Jackson generator as a JSON object with one
 * "subscription" field, passing the nested value to the shared subscription-info serializer; a
 * null response becomes JSON null.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.SubscribePlanResponse;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

public class SubscribePlanResponseSerializer implements JsonSerializer<SubscribePlanResponse> {
    public static final JsonSerializer<SubscribePlanResponse> INSTANCE = new SubscribePlanResponseSerializer();

    private SubscribePlanResponseSerializer() {
    }

    @Override
    public void serialize(SubscribePlanResponse o, JsonGenerator g) throws IOException {
        if (o == null) {
            g.writeNull();
        } else {
            g.writeStartObject();
            g.writeFieldName("subscription");
            // The nested info may itself be null, and the delegate then writes null as this
            // field's value instead of dropping the key.
            SubscriptionInfoSerializer.INSTANCE.serialize(o.getSubscriptionInfo(), g);
            g.writeEndObject();
        }
    }
}
