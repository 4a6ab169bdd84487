/*
 * Writes a trash request as a JSON object with "recurse" and "id" fields, or JSON null for a null
 * request. Both keys are always written, in that order.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.TrashRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

public class TrashRequestSerializer implements JsonSerializer<TrashRequest> {

    public static final JsonSerializer<TrashRequest> INSTANCE = new TrashRequestSerializer();

    private TrashRequestSerializer() {
    }

    @Override
    public final void serialize(@CheckForNull TrashRequest o, JsonGenerator g)
            throws IOException {
        if (o == null) {
            g.writeNull();
        } else {
            g.writeStartObject();
            g.writeFieldName("recurse");
            // recurse goes through the string helper, so it appears in the JSON as a string value
            // rather than as a JSON boolean.
            SimpleSerializers.serializeString(o.getRecurse(), g);
            g.writeFieldName("id");
            SimpleSerializers.serializeString(o.getId(), g);
            g.writeEndObject();
        }
    }

}
