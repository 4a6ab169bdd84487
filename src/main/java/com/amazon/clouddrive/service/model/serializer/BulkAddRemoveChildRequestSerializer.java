/*
 * Writes a BulkAddRemoveChildRequest as a JSON object of op, value and resourceVersion, or as JSON
 * null for a null request. The id list under value is written by ObjectIdListSerializer, the same
 * writer the per-kind id maps use.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.BulkAddRemoveChildRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

public class BulkAddRemoveChildRequestSerializer implements JsonSerializer<BulkAddRemoveChildRequest> {

    public static final JsonSerializer<BulkAddRemoveChildRequest> INSTANCE = new BulkAddRemoveChildRequestSerializer();

    private BulkAddRemoveChildRequestSerializer() {
    }

    @Override
    public void serialize(@CheckForNull final BulkAddRemoveChildRequest object, final JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            jg.writeFieldName("op");
            SimpleSerializers.serializeString(object.getOp(), jg);
            jg.writeFieldName("value");
            // The list writer has to emit exactly one JSON value here, because the field name
            // "value" was just written.
            ObjectIdListSerializer.INSTANCE.serialize(object.getValue(), jg);
            jg.writeFieldName("resourceVersion");
            SimpleSerializers.serializeString(object.getResourceVersion(), jg);
            jg.writeEndObject();
        }
    }
}
