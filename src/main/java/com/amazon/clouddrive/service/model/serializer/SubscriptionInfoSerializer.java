/*
 * Writes one subscription-info value as a flat JSON object of eleven fields in a fixed order, each
 * through a simple value helper; a null value becomes JSON null. The plan-response and info-list
 * serializers both call this one, so changing a key or its order here changes all of their output.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.SubscriptionInfo;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

public class SubscriptionInfoSerializer implements JsonSerializer<SubscriptionInfo> {
    /**
     * Single shared instance: the constructor is private and the class holds no state, so this one
     * object serves every call.
     */
    public static final JsonSerializer<SubscriptionInfo> INSTANCE = new SubscriptionInfoSerializer();

    private SubscriptionInfoSerializer() {
    }

    @Override
    public void serialize(SubscriptionInfo o, JsonGenerator g) throws IOException {
        if (o == null) {
            g.writeNull();
        } else {
            // No field is guarded by a presence check: each key is always written, and its value
            // is whatever the helper emits for the getter's result.
            g.writeStartObject();
            g.writeFieldName("contractEndDate");
            SimpleSerializers.serializeString(o.getContractEndDate(), g);
            g.writeFieldName("autoRenewEnabled");
            // The booleans and the two period counts use their own helpers, while the three dates
            // are handed over as strings and are not parsed.
            SimpleSerializers.serializeBoolean(o.isAutoRenewEnabled(), g);
            g.writeFieldName("statusStartDate");
            SimpleSerializers.serializeString(o.getStatusStartDate(), g);
            g.writeFieldName("subscriptionStartDate");
            SimpleSerializers.serializeString(o.getSubscriptionStartDate(), g);
            g.writeFieldName("currentBillingPeriod");
            SimpleSerializers.serializeInteger(o.getCurrentBillingPeriod(), g);
            g.writeFieldName("planId");
            SimpleSerializers.serializeString(o.getPlanId(), g);
            g.writeFieldName("currentContractPeriod");
            SimpleSerializers.serializeInteger(o.getCurrentContractPeriod(), g);
            g.writeFieldName("marketplaceId");
            SimpleSerializers.serializeString(o.getMarketplaceId(), g);
            g.writeFieldName("hasOpenProblems");
            SimpleSerializers.serializeBoolean(o.hasOpenProblems(), g);
            g.writeFieldName("subscriptionStatus");
            SimpleSerializers.serializeString(o.getSubscriptionStatus(), g);
            g.writeFieldName("subscriptionId");
            SimpleSerializers.serializeString(o.getSubscriptionId(), g);
            g.writeEndObject();
        }
    }
}
