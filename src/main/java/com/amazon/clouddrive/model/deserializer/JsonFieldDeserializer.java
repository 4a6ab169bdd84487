package com.amazon.clouddrive.model.deserializer;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Reads the value of one named field into an object. The parser is on the field's value.
 *
 * @param <T> the type of the object filled
 */
public interface JsonFieldDeserializer<T> {

    /** Returns false when the field is not known, leaving its value unread. */
    <U extends T> boolean handleField(JsonParser jp, String fieldName, U object) throws IOException;
}
