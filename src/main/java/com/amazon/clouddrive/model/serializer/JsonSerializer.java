package com.amazon.clouddrive.model.serializer;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * Writes exactly one JSON value, null included.
 *
 * @param <T> the type written
 */
public interface JsonSerializer<T> {

    void serialize(T value, JsonGenerator jgen) throws IOException;
}
