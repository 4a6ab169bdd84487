/*
 * Writes a BulkTrashRestoreRequest as a JSON object of op, value, recurse and resourceVersion, or
 * as JSON null for a null request. The id list goes through ObjectIdListSerializer and the other
 * three fields through the string writer.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.BulkTrashRestoreRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

public class BulkTrashRestoreRequestSerializer implements JsonSerializer<BulkTrashRestoreRequest> {

    public static final JsonSerializer<BulkTrashRestoreRequest> INSTANCE = new BulkTrashRestoreRequestSerializer();

    private BulkTrashRestoreRequestSerializer() {
    }

    @Override
    public void serialize(@CheckForNull final BulkTrashRestoreRequest object, final JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            jg.writeFieldName("op");
            SimpleSerializers.serializeString(object.getOp(), jg);
            jg.writeFieldName("value");
            ObjectIdListSerializer.INSTANCE.serialize(object.getValue(), jg);
            jg.writeFieldName("recurse");
            // recurse is written as a JSON string, not a JSON boolean, because its getter's value
            // is passed to serializeString.
            SimpleSerializers.serializeString(object.getRecurse(), jg);
            jg.writeFieldName("resourceVersion");
            SimpleSerializers.serializeString(object.getResourceVersion(), jg);
            jg.writeEndObject();
        }
    }
}
