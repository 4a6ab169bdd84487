/*
 * Reads a JSON array of operation id strings into a list in array order, used by
 * BulkAddRemoveChildRequestDeserializer for its value field. A JSON null gives null, and any
 * non-array start throws.
 */
package com.amazon.clouddrive.service.model.deserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class BulkOperationIdListDeserializer implements JsonDeserializer<List<String>> {
    public static final JsonDeserializer<List<String>> INSTANCE = new BulkOperationIdListDeserializer();

    private BulkOperationIdListDeserializer() {
    }

    @CheckForNull
    @Override
    public List<String> deserialize(final JsonParser jp) throws IOException {
        List<String> result;
        final JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.VALUE_NULL) {
            result = null;
        } else if (t == JsonToken.START_ARRAY) {
            result = new ArrayList<String>();
            // Every token up to the matching END_ARRAY is treated as one element and passed to the
            // string reader; an empty array [] ends on the first pass with an empty list.
            while (jp.nextToken() != JsonToken.END_ARRAY) {
                if (jp.isClosed()) {
                    throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
                } else {
                    result.add(SimpleDeserializers.deserializeString(jp));
                }
            }
        } else {
            throw new JsonParseException("Expected start of array, got " + t, jp.getTokenLocation());
        }
        return result;
    }
}
