/*
 * Writes a GetServicePlansRequest as a JSON object holding only its filter flag, or as JSON null
 * when the request is null. The parameter carries no CheckForNull annotation, unlike the sibling
 * serializers, but null is still handled by the first branch.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.GetServicePlansRequest;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * Serializes {@link GetServicePlansRequest} model objects into JSON.
 */

public class GetServicePlansRequestSerializer implements JsonSerializer<GetServicePlansRequest> {

	public static final JsonSerializer<GetServicePlansRequest> INSTANCE = new GetServicePlansRequestSerializer();

	private GetServicePlansRequestSerializer() {
	}

    @Override
    public void serialize(GetServicePlansRequest object, JsonGenerator jg) throws IOException {
		if (object == null) {
			jg.writeNull();
		} else {

			jg.writeStartObject();

			jg.writeFieldName("filter");
			SimpleSerializers.serializeBoolean(object.isFilter(), jg);

			jg.writeEndObject();
		}
    }
}
