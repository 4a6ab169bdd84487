/*
 * Writes a two-level string map as nested JSON objects. Each outer key becomes a field holding its
 * inner map as written by PropertyMapSerializer, so outer key o holding k→v gives {"o":{"k":"v"}}.
 * A null outer map becomes JSON null.
 */
package com.amazon.clouddrive.service.model.serializer;


import java.io.IOException;
import java.util.Map;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * Writes a node's properties: for each owner, its map of keys to values.
 */
public class PropertiesSerializer implements JsonSerializer<Map<String, Map<String, String>>> {

    public static final JsonSerializer<Map<String, Map<String, String>>> INSTANCE = new PropertiesSerializer();

    private PropertiesSerializer() {
    }

    @Override
    public void serialize(@CheckForNull final Map<String, Map<String, String>> object, final JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            for (Map.Entry<String, Map<String, String>> entry : object.entrySet()) {
                jg.writeFieldName(entry.getKey());
                // A null inner map comes out as JSON null, because PropertyMapSerializer checks
                // for null first.
                PropertyMapSerializer.INSTANCE.serialize(entry.getValue(), jg);
            }
            jg.writeEndObject();
        }
    }
}
