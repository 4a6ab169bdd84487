package com.amazon.clouddrive.service.model.serializer;

import java.io.IOException;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON serializer for a list of object ids.
 */
public class ObjectIdListSerializer implements JsonSerializer<List<String>> {
    /** Static singleton instance of ObjectIdListSerializer. */
    public static final JsonSerializer<List<String>> INSTANCE =
        new ObjectIdListSerializer();

    // Private to prevent creating new instances outside of this class,
    // use ObjectIdListSerializer.INSTANCE instead.
    private ObjectIdListSerializer() {
    }

    /**
     * Writes the ids as a JSON array in list order. A null list becomes JSON null and an empty
     * list becomes [], so the two stay distinguishable.
     */
    @Override
    public void serialize(@CheckForNull List<String> value, JsonGenerator jgen)
        throws IOException {
        if (value == null) {
            jgen.writeNull();
        } else {
            jgen.writeStartArray();
            // Duplicate ids are written as they appear; nothing is removed or sorted.
            for (String item : value) {
                SimpleSerializers.serializeString(item, jgen);
            }
            jgen.writeEndArray();
        }
    }
}
