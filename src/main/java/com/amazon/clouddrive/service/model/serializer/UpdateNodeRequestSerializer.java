/*
 * Writes a node update request as a JSON object holding only the fields whose optionals are
 * present, so an absent optional produces no key at all. Name and description go through the
 * string helper, while labels, settings and parents are passed to their own serializers; a null
 * request becomes JSON null.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.UpdateNodeRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

public class UpdateNodeRequestSerializer implements JsonSerializer<UpdateNodeRequest> {

    public static final JsonSerializer<UpdateNodeRequest> INSTANCE = new UpdateNodeRequestSerializer();

    private UpdateNodeRequestSerializer() {
    }

    @Override
    public final void serialize(@CheckForNull UpdateNodeRequest o, JsonGenerator g) throws IOException {
        if (o == null) {
            g.writeNull();
        } else {
            g.writeStartObject();
            // A field with no value is left out entirely instead of being written as null; with
            // none present, the output is just {}.
            if (o.getName().isPresent()) {
                g.writeFieldName("name");
                SimpleSerializers.serializeString(o.getName().get(), g);
            }
            if (o.getDescription().isPresent()) {
                g.writeFieldName("description");
                SimpleSerializers.serializeString(o.getDescription().get(), g);
            }
            if (o.getLabels().isPresent()) {
                g.writeFieldName("labels");
                LabelListSerializer.INSTANCE.serialize(o.getLabels().get(), g);
            }
            if (o.getSettings().isPresent()) {
                g.writeFieldName("settings");
                SettingsSerializer.INSTANCE.serialize(o.getSettings().get(), g);
            }
            if (o.getParents().isPresent()) {
                g.writeFieldName("parents");
                ObjectIdListSerializer.INSTANCE.serialize(o.getParents().get(), g);
            }

            // The closing brace is written however many optional fields were emitted, so the
            // object stays well formed even when it is empty.
            g.writeEndObject();
        }
    }

}
