/*
 * Writes a GetSplashResponse as a flat JSON object of splashText, splashId and url, all written as
 * strings through SimpleSerializers, or as JSON null when the response is null.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.GetSplashResponse;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * Serializes {@link GetSplashResponse} model objects into JSON.
 */

public class GetSplashResponseSerializer implements JsonSerializer<GetSplashResponse> {

	public static final JsonSerializer<GetSplashResponse> INSTANCE = new GetSplashResponseSerializer();

	private GetSplashResponseSerializer() {
	}

    @Override
    public void serialize(GetSplashResponse object, JsonGenerator jg) throws IOException {
		if (object == null) {
			jg.writeNull();
		} else {

			jg.writeStartObject();

			jg.writeFieldName("splashText");
			SimpleSerializers.serializeString(object.getSplashText(), jg);

			jg.writeFieldName("splashId");
			SimpleSerializers.serializeString(object.getSplashId(), jg);

			jg.writeFieldName("url");
			SimpleSerializers.serializeString(object.getUrl(), jg);

			// Closing here ends the object at the level where it was opened, so the generator
			// returns to the caller's context.
			jg.writeEndObject();
		}
    }
}
