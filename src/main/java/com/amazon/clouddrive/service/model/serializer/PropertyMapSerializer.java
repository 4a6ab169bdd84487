/*
 * Writes a string-to-string map as one flat JSON object, in the map's iteration order, passing
 * each value through the string writer. A null map gives JSON null and an empty map gives {}.
 */
package com.amazon.clouddrive.service.model.serializer;


import java.io.IOException;
import java.util.Map;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * Writes a map of string values, e.g. the properties under one owner.
 */
public class PropertyMapSerializer implements JsonSerializer<Map<String, String>> {

    /**
     * Shared by the per-owner property writer and by the image and video detail writers.
     */
    public static final JsonSerializer<Map<String, String>> INSTANCE = new PropertyMapSerializer();

    private PropertyMapSerializer() {
    }

    @Override
    public void serialize(@CheckForNull final Map<String, String> object, final JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            for (Map.Entry<String, String> entry : object.entrySet()) {
                jg.writeFieldName(entry.getKey());
                SimpleSerializers.serializeString(entry.getValue(), jg);
            }
            jg.writeEndObject();
        }
    }
}
