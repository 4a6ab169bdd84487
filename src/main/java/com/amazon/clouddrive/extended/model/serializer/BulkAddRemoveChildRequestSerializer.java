/*
 * Turns a bulk add/remove request into its JSON body through one shared, stateless instance. The
 * private constructor keeps INSTANCE the only one.
 */
package com.amazon.clouddrive.extended.model.serializer;

import com.amazon.clouddrive.extended.model.BulkAddRemoveChildRequest;
import com.amazon.clouddrive.model.serializer.JsonSerializer;
import com.amazon.clouddrive.model.serializer.SimpleSerializers;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * Writes {"op": "add" | "remove", "value": [node ids], "resourceVersion"}. The parent id goes in the path.
 */
public final class BulkAddRemoveChildRequestSerializer implements JsonSerializer<BulkAddRemoveChildRequest> {

    public static final JsonSerializer<BulkAddRemoveChildRequest> INSTANCE = new BulkAddRemoveChildRequestSerializer();

    private BulkAddRemoveChildRequestSerializer() { }

    @Override
    public void serialize(final BulkAddRemoveChildRequest value, final JsonGenerator jgen) throws IOException {
        // A null request becomes a JSON null, not an empty object.
        if (value == null) {
            jgen.writeNull();
            return;
        }
        jgen.writeStartObject();
        // Keys are written in a fixed order: op, then the nodeIds list under "value", then
        // resourceVersion. The "resourceVersion" key is written whether or not the caller set it.
        jgen.writeFieldName("op");
        SimpleSerializers.serializeString(value.op, jgen);
        jgen.writeFieldName("value");
        SimpleSerializers.serializeStringList(value.nodeIds, jgen);
        jgen.writeFieldName("resourceVersion");
        SimpleSerializers.serializeString(value.resourceVersion, jgen);
        jgen.writeEndObject();
    }
}
