/*
 * Holds a shared deserializer for JSON lists of strings, built by wrapping a per-element
 * StringDeserializer, which reads each element via SimpleDeserializers.deserializeString, in a
 * ListDeserializer.
 */
package com.amazon.clouddrive.model.deserializer;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParser;

public final class SimpleListDeserializers {

    public static final JsonDeserializer<List<String>> STRING_LIST_DESERIALIZER = new ListDeserializer<>(new StringDeserializer());

    private static final class StringDeserializer implements JsonDeserializer {

        @Override
        public final Object deserialize(JsonParser jp) throws IOException {
            return SimpleDeserializers.deserializeString(jp);
        }

        StringDeserializer() { }

    }

}
