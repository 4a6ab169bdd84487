package com.amazon.clouddrive.service.model.deserializer;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParser;

/**
 * The base interface that all classes which deserialize objects from a json
 * file will support.
 * 
 * @param <T>
 *            the type of the object that this deserializes
 */
public interface JsonDeserializer<T> {

    /**
     * Parse the json pointed to by the provided json parser and return a
     * T object.
     * 
     * @param jp
     *            the json parser
     * @return possible result could be null.
     * @throws IOException
     */
	@CheckForNull
    public T deserialize(JsonParser jp) throws IOException;
}
