package com.amazon.clouddrive.model.deserializer;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Reads one JSON value, starting on its first token and ending on its last token.
 *
 * @param <T> the type read
 */
public interface JsonDeserializer<T> {

    T deserialize(JsonParser jp) throws IOException;
}
