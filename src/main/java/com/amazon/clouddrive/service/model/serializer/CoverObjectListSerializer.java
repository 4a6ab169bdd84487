/*
 * Writes a list of CoverObject as a JSON array, handing each element in iteration order to
 * CoverObjectSerializer. A null list becomes JSON null and an empty list becomes [].
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.CoverObject;

import java.io.IOException;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * Serializes a java list of {@link CoverObject} objects into JSON.
 */
public class CoverObjectListSerializer implements JsonSerializer<List<CoverObject>> {

    public static final JsonSerializer<List<CoverObject>> INSTANCE = new CoverObjectListSerializer();

    private CoverObjectListSerializer() {
    }

    @Override
    public void serialize(@CheckForNull List<CoverObject> object, JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartArray();

            for (CoverObject item : object) {
                // Null elements are passed through unchanged, so their rendering depends on
                // CoverObjectSerializer.
                CoverObjectSerializer.INSTANCE.serialize(item, jg);
            }

            jg.writeEndArray();
        }
    }
}
