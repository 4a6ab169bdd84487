/*
 * Reads a JSON array of node id strings into a list, keeping their order, for
 * BulkGetNodesRequestDeserializer's nodeIds field. Null input gives null, and a non-array start
 * throws.
 */
package com.amazon.clouddrive.service.model.deserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class BulkGetNodeOperationIdListDeserializer implements JsonDeserializer<List<String>> {
    /**
     * Stateless, so one instance is shared.
     */
    public static final JsonDeserializer<List<String>> INSTANCE = new BulkGetNodeOperationIdListDeserializer();
    private BulkGetNodeOperationIdListDeserializer() {
    }

    @CheckForNull
    @Override
    public List<String> deserialize(final JsonParser jp) throws IOException {
        // The parser must already be on START_ARRAY or VALUE_NULL. On return it rests on
        // END_ARRAY, the position the calling object loop needs before its next nextToken.
        List<String> result;
        final JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.VALUE_NULL) {
            result = null;
        } else if (t == JsonToken.START_ARRAY) {
            result = new ArrayList<String>();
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
