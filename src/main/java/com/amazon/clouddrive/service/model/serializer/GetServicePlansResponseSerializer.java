/*
 * Writes a GetServicePlansResponse as a JSON object with one servicePlans key, or as JSON null
 * when the response is null. The list itself is written by ServicePlansListSerializer into the
 * same generator.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.GetServicePlansResponse;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * Serializes {@link GetServicePlansResponse} model objects into JSON.
 */

public class GetServicePlansResponseSerializer implements JsonSerializer<GetServicePlansResponse> {

	public static final JsonSerializer<GetServicePlansResponse> INSTANCE = new GetServicePlansResponseSerializer();

	private GetServicePlansResponseSerializer() {
	}

    @Override
    public void serialize(GetServicePlansResponse object, JsonGenerator jg) throws IOException {
		if (object == null) {
			jg.writeNull();
		} else {

			jg.writeStartObject();

			// The JSON key is servicePlans while the getter is getServicePlansList, so renaming
			// one leaves the other unchanged.
			jg.writeFieldName("servicePlans");
			ServicePlansListSerializer.INSTANCE.serialize(object.getServicePlansList(), jg);

			jg.writeEndObject();
		}
    }
}
