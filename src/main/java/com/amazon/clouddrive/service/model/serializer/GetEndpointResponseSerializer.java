/*
 * Writes a GetEndpointResponse as a JSON object of seven keys, or as JSON null when the response
 * is null. Six values are strings and customerExists goes through the primitive boolean helper.
 * All of them pass through SimpleSerializers in the fixed order shown, from contentUrl to
 * retailUrl.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.GetEndpointResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * Serializes {@link GetEndpointResponse} model objects into JSON.
 */

public class GetEndpointResponseSerializer implements JsonSerializer<GetEndpointResponse> {

    public static final JsonSerializer<GetEndpointResponse> INSTANCE = new GetEndpointResponseSerializer();

    private GetEndpointResponseSerializer() {
    }

    @Override
    public final void serialize(@CheckForNull GetEndpointResponse object, JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            jg.writeFieldName("contentUrl");
            SimpleSerializers.serializeString(object.getContentUrl(), jg);
            jg.writeFieldName("marketplaceAtSignup");
            SimpleSerializers.serializeString(object.getMarketplaceAtSignup(), jg);
            jg.writeFieldName("countryAtSignup");
            SimpleSerializers.serializeString(object.getCountryAtSignup(), jg);
            jg.writeFieldName("customerExists");
            // This is the only value in the object that is not a string, so it uses
            // serializePrimitiveBoolean rather than serializeString.
            SimpleSerializers.serializePrimitiveBoolean(object.isCustomerExists(), jg);
            jg.writeFieldName("metadataUrl");
            SimpleSerializers.serializeString(object.getMetadataUrl(), jg);
            jg.writeFieldName("region");
            SimpleSerializers.serializeString(object.getRegion(), jg);
            jg.writeFieldName("retailUrl");
            SimpleSerializers.serializeString(object.getRetailUrl(), jg);
            // Without this close, the generator would still be inside the object, and a caller
            // writing the next value would produce malformed JSON.
            jg.writeEndObject();
        }
    }
}
