/*
 * Writes a GetSplashRequest as a JSON object of language and then deviceType, both written as
 * strings through SimpleSerializers, or as JSON null when the request is null.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.GetSplashRequest;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * Serializes {@link GetSplashRequest} model objects into JSON.
 */

public class GetSplashRequestSerializer implements JsonSerializer<GetSplashRequest> {

	public static final JsonSerializer<GetSplashRequest> INSTANCE = new GetSplashRequestSerializer();

	private GetSplashRequestSerializer() {
	}

    @Override
    public void serialize(GetSplashRequest object, JsonGenerator jg) throws IOException {
		if (object == null) {
			jg.writeNull();
		} else {

			jg.writeStartObject();

			jg.writeFieldName("language");
			SimpleSerializers.serializeString(object.getLanguage(), jg);

			// The deviceType key follows language because the output key order is set only by the
			// order of these calls.
			jg.writeFieldName("deviceType");
			SimpleSerializers.serializeString(object.getDeviceType(), jg);

			jg.writeEndObject();
		}
    }
}
