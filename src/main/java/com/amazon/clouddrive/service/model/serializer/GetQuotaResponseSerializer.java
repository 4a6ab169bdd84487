/*
 * Writes a GetQuotaResponse as a JSON object with quota, lastCalculated and available, or as JSON
 * null for a null response. All three go through SimpleSerializers in that order.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.GetQuotaResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * Serializes {@link GetQuotaResponse} model objects into JSON.
 */

public class GetQuotaResponseSerializer implements JsonSerializer<GetQuotaResponse> {

    public static final JsonSerializer<GetQuotaResponse> INSTANCE = new GetQuotaResponseSerializer();

    private GetQuotaResponseSerializer() {
    }

    @Override
    public final void serialize(@CheckForNull GetQuotaResponse object, JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            jg.writeFieldName("quota");
            // The quota and available values use serializePrimitiveLong, while lastCalculated
            // between them uses serializeString, so changing a getter's type also means changing
            // its helper call here.
            SimpleSerializers.serializePrimitiveLong(object.getQuota(), jg);
            jg.writeFieldName("lastCalculated");
            SimpleSerializers.serializeString(object.getLastCalculated(), jg);
            jg.writeFieldName("available");
            SimpleSerializers.serializePrimitiveLong(object.getAvailable(), jg);
            jg.writeEndObject();
        }
    }
}
