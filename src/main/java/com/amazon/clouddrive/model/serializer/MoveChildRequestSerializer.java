/*
 * Writes a MoveChildRequest as an object holding its three ids. Each key is always present, a null
 * id is written as JSON null, and a null request becomes JSON null.
 */
package com.amazon.clouddrive.model.serializer;

import com.amazon.clouddrive.model.MoveChildRequest;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * Writes {"childId", "fromParentId", "toParentId"}.
 */
public final class MoveChildRequestSerializer implements JsonSerializer<MoveChildRequest> {

    public static final JsonSerializer<MoveChildRequest> INSTANCE = new MoveChildRequestSerializer();

    private MoveChildRequestSerializer() { }

    @Override
    public void serialize(final MoveChildRequest value, final JsonGenerator jgen) throws IOException {
        if (value == null) {
            jgen.writeNull();
            return;
        }
        jgen.writeStartObject();
        // Keys go out in the order childId, fromParentId, toParentId. Each name is directly
        // followed by its value, as the generator requires.
        jgen.writeFieldName("childId");
        SimpleSerializers.serializeString(value.childId, jgen);
        jgen.writeFieldName("fromParentId");
        SimpleSerializers.serializeString(value.fromParentId, jgen);
        jgen.writeFieldName("toParentId");
        SimpleSerializers.serializeString(value.toParentId, jgen);
        jgen.writeEndObject();
    }
}
