/*
 * Turns a Changes record into a JSON object of reset, checkpoint and nodes, writing the keys in
 * that order. The scalar values go through SimpleSerializers. The node list is handed to
 * NodeInfoListSerializer, which writes into the same generator inside this object.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.Changes;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * Serializes {@link Changes} model objects into JSON.
 */

public class ChangesSerializer implements JsonSerializer<Changes> {

    public static final JsonSerializer<Changes> INSTANCE = new ChangesSerializer();

    private ChangesSerializer() {
    }

    @Override
    public final void serialize(@CheckForNull Changes object, JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            jg.writeFieldName("reset");
            SimpleSerializers.serializePrimitiveBoolean(object.isReset(), jg);
            jg.writeFieldName("checkpoint");
            SimpleSerializers.serializeString(object.getCheckpoint(), jg);
            jg.writeFieldName("nodes");
            // A null node list is passed on as is, so how it is rendered is decided by
            // NodeInfoListSerializer.
            NodeInfoListSerializer.INSTANCE.serialize(object.getNodes(), jg);
            jg.writeEndObject();
        }
    }
}
