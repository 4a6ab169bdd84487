/*
 * Writes a String-to-Integer map as a flat JSON object, or as JSON null when the map is null. It
 * writes one key per entry, in the map's own iteration order, so the order of keys in the output
 * follows the map implementation that is passed in.
 */
package com.amazon.clouddrive.service.model.serializer;

import java.io.IOException;
import java.util.Map;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * Serializes a java map of String keys to Integer values into JSON.
 */
public class ErrorMapSerializer implements JsonSerializer<Map<String, Integer>> {

    public static final JsonSerializer<Map<String, Integer>> INSTANCE = new ErrorMapSerializer();

    private ErrorMapSerializer() {
    }

    @Override
    public void serialize(@CheckForNull Map<String, Integer> object, JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();

            for (Map.Entry<String, Integer> entry : object.entrySet()) {
                jg.writeFieldName(entry.getKey());
                SimpleSerializers.serializeInteger(entry.getValue(), jg);
            }

            jg.writeEndObject();
        }
    }
}
