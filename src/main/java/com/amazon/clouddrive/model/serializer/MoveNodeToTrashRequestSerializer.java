/*
 * Writes the move-to-trash request object with the node id and the recurse flag. A null request
 * becomes JSON null.
 */
package com.amazon.clouddrive.model.serializer;

import com.amazon.clouddrive.extended.model.MoveNodeToTrashExtendedRequest;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * Writes {"id", "recurse": bool}.
 */
public final class MoveNodeToTrashRequestSerializer implements JsonSerializer<MoveNodeToTrashExtendedRequest> {

    public static final JsonSerializer<MoveNodeToTrashExtendedRequest> INSTANCE = new MoveNodeToTrashRequestSerializer();

    private MoveNodeToTrashRequestSerializer() { }

    @Override
    public void serialize(final MoveNodeToTrashExtendedRequest value, final JsonGenerator jgen) throws IOException {
        if (value == null) {
            jgen.writeNull();
            return;
        }
        jgen.writeStartObject();
        jgen.writeFieldName("id");
        SimpleSerializers.serializeString(value.id, jgen);
        jgen.writeFieldName("recurse");
        // recurse is written directly with writeBoolean rather than through SimpleSerializers, so
        // unlike the id it has no JSON null path.
        jgen.writeBoolean(value.recurse);
        jgen.writeEndObject();
    }
}
