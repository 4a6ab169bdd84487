/*
 * Writes a ChangesRequest as a JSON object of checkpoint, chunkSize, maxNodes, includePurged and
 * limit, or as JSON null for a null request. chunkSize and maxNodes are numbers, while
 * includePurged and limit are written as strings.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.ChangesRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

public class ChangesRequestSerializer implements JsonSerializer<ChangesRequest> {

    public static final JsonSerializer<ChangesRequest> INSTANCE = new ChangesRequestSerializer();

    private ChangesRequestSerializer() {
    }

    @Override
    public void serialize(@CheckForNull final ChangesRequest object, final JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            jg.writeFieldName("checkpoint");
            SimpleSerializers.serializeString(object.getCheckpoint(), jg);
            jg.writeFieldName("chunkSize");
            // serializeInteger turns a null Integer into JSON null. For example, chunkSize 50
            // gives "chunkSize":50, and an unset one gives "chunkSize":null.
            SimpleSerializers.serializeInteger(object.getChunkSize(), jg);
            jg.writeFieldName("maxNodes");
            SimpleSerializers.serializeInteger(object.getMaxNodes(), jg);
            jg.writeFieldName("includePurged");
            SimpleSerializers.serializeString(object.getIncludePurged(), jg);
            jg.writeFieldName("limit");
            SimpleSerializers.serializeString(object.getLimit(), jg);
            jg.writeEndObject();
        }
    }
}
