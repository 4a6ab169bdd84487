/*
 * Writes a SubscribePlanRequest as a JSON object of planId, pendingPlanId, marketplaceId and
 * paymentInstrumentId, each through the string writer, or as JSON null for a null request.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.SubscribePlanRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

public class SubscribePlanRequestSerializer implements JsonSerializer<SubscribePlanRequest> {

    public static final JsonSerializer<SubscribePlanRequest> INSTANCE = new SubscribePlanRequestSerializer();

    private SubscribePlanRequestSerializer() {
    }

    @Override
    public void serialize(@CheckForNull final SubscribePlanRequest object, final JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            // All four field names are written whatever their values. A request with only planId
            // set still carries the other three keys, and the string writer decides what appears
            // for them.
            jg.writeStartObject();
            jg.writeFieldName("planId");
            SimpleSerializers.serializeString(object.getPlanId(), jg);
            // planId and pendingPlanId are independent strings. Neither is compared with the other
            // or checked here.
            jg.writeFieldName("pendingPlanId");
            SimpleSerializers.serializeString(object.getPendingPlanId(), jg);
            jg.writeFieldName("marketplaceId");
            SimpleSerializers.serializeString(object.getMarketplaceId(), jg);
            jg.writeFieldName("paymentInstrumentId");
            SimpleSerializers.serializeString(object.getPaymentInstrumentId(), jg);
            jg.writeEndObject();
        }
    }
}
