/*
 * Writes a CreateNodeRequest as a JSON object through its getters. Name, kind and parents are
 * always written, null ones as JSON null, while description and labels are added only when
 * non-null. A null request is written as JSON null.
 */
package com.amazon.clouddrive.model.serializer;

import com.amazon.clouddrive.model.CreateNodeRequest;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * Writes {"name", "kind", "parents": [ids]}, plus "description" and "labels" when they are set.
 */
public final class CreateNodeRequestSerializer implements JsonSerializer<CreateNodeRequest> {

    public static final JsonSerializer<CreateNodeRequest> INSTANCE = new CreateNodeRequestSerializer();

    private CreateNodeRequestSerializer() { }

    @Override
    public void serialize(final CreateNodeRequest value, final JsonGenerator jgen) throws IOException {
        if (value == null) {
            jgen.writeNull();
            return;
        }
        jgen.writeStartObject();
        jgen.writeFieldName("name");
        SimpleSerializers.serializeString(value.getName(), jgen);
        jgen.writeFieldName("kind");
        SimpleSerializers.serializeString(value.getKind(), jgen);
        jgen.writeFieldName("parents");
        // A null parent list becomes "parents": null and an empty one becomes "parents": [], so
        // the key is present either way. Ids are written in list order, with a null id written as
        // null.
        SimpleSerializers.serializeStringList(value.getParents(), jgen);
        if (value.getDescription() != null) {
            jgen.writeFieldName("description");
            SimpleSerializers.serializeString(value.getDescription(), jgen);
        }
        // Labels use the same list writer as parents, so an empty label list still gives "labels":
        // [].
        if (value.getLabels() != null) {
            jgen.writeFieldName("labels");
            SimpleSerializers.serializeStringList(value.getLabels(), jgen);
        }
        jgen.writeEndObject();
    }
}
