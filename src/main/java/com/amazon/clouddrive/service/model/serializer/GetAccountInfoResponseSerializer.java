/*
 * Writes a GetAccountInfoResponse as a JSON object holding termsOfUse and then status, both as
 * strings, or as JSON null when the response is null. Callers use the shared INSTANCE, since the
 * constructor is private.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.GetAccountInfoResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * Serializes {@link GetAccountInfoResponse} model objects into JSON.
 */

public class GetAccountInfoResponseSerializer implements JsonSerializer<GetAccountInfoResponse> {

    public static final JsonSerializer<GetAccountInfoResponse> INSTANCE = new GetAccountInfoResponseSerializer();

    private GetAccountInfoResponseSerializer() {
    }

    @Override
    public final void serialize(@CheckForNull GetAccountInfoResponse object, JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            jg.writeFieldName("termsOfUse");
            // Getter results are passed straight to SimpleSerializers, so a null field is rendered
            // however that helper renders it.
            SimpleSerializers.serializeString(object.getTermsOfUse(), jg);
            jg.writeFieldName("status");
            SimpleSerializers.serializeString(object.getStatus(), jg);
            jg.writeEndObject();
        }
    }
}
