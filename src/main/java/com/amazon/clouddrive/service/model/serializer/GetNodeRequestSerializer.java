/*
 * Writes a GetNodeRequest as a JSON object of id, fields, assetMapping and tempLink, or as JSON
 * null for a null request. Each value is written as a string through SimpleSerializers. The
 * request is flat, so no nested serializer is involved.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.GetNodeRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * Serializes {@link GetNodeRequest} model objects into JSON.
 */

public class GetNodeRequestSerializer implements JsonSerializer<GetNodeRequest> {

    public static final JsonSerializer<GetNodeRequest> INSTANCE = new GetNodeRequestSerializer();

    private GetNodeRequestSerializer() {
    }

    @Override
    public final void serialize(@CheckForNull GetNodeRequest object, JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            jg.writeFieldName("id");
            SimpleSerializers.serializeString(object.getId(), jg);
            jg.writeFieldName("fields");
            // The fields value is emitted as one string value, not as an array, whatever it holds.
            SimpleSerializers.serializeString(object.getFields(), jg);
            jg.writeFieldName("assetMapping");
            SimpleSerializers.serializeString(object.getAssetMapping(), jg);
            jg.writeFieldName("tempLink");
            SimpleSerializers.serializeString(object.getTempLink(), jg);
            jg.writeEndObject();
        }
    }
}
