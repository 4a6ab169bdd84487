/*
 * Writes a list of strings as a JSON array of string values, each through the simple string helper
 * in list order; a null list becomes JSON null and an empty list an empty array.
 */
package com.amazon.clouddrive.service.model.serializer;

import java.io.IOException;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

public class TransformListSerializer implements JsonSerializer<List<String>> {
    public static final JsonSerializer<List<String>> INSTANCE = new TransformListSerializer();

    private TransformListSerializer() {
    }

    @Override
    public void serialize(@CheckForNull List<String> o, JsonGenerator g) throws IOException {
        if (o == null) {
            g.writeNull();
        } else {
            g.writeStartArray();
            for (String v : o) {
                // Elements use the same helper as single string fields, so a null element is
                // handled exactly as that helper handles it.
                SimpleSerializers.serializeString(v, g);
            }
            g.writeEndArray();
        }
    }
}
