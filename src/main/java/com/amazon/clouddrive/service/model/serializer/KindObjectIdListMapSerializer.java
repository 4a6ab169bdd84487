/*
 * Writes a map from string keys to id lists as a JSON object, with one field per entry in the
 * map's iteration order. Each list is written by ObjectIdListSerializer, and a null map becomes
 * JSON null.
 */
package com.amazon.clouddrive.service.model.serializer;

import java.util.List;

import java.io.IOException;
import java.util.Map;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * Writes a node's parents by kind: for each kind, a list of ids.
 */
public class KindObjectIdListMapSerializer implements JsonSerializer<Map<String, List<String>>> {

    public static final JsonSerializer<Map<String, List<String>>> INSTANCE = new KindObjectIdListMapSerializer();

    private KindObjectIdListMapSerializer() {
    }

    @Override
    public void serialize(@CheckForNull final Map<String, List<String>> object, final JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            // An empty map yields {}. A null list under a key is passed to the list writer
            // unchanged.
            for (Map.Entry<String, List<String>> entry : object.entrySet()) {
                jg.writeFieldName(entry.getKey());
                ObjectIdListSerializer.INSTANCE.serialize(entry.getValue(), jg);
            }
            jg.writeEndObject();
        }
    }
}
