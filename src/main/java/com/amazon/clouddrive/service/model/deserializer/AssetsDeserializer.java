/*
 * Reads a JSON array of node objects into a list, handing each element to NodeInfoDeserializer in
 * array order. A JSON null gives null, and an empty array gives an empty list.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.NodeInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class AssetsDeserializer implements JsonDeserializer<List<NodeInfo>> {
    public static final JsonDeserializer<List<NodeInfo>> INSTANCE = new AssetsDeserializer();

    private AssetsDeserializer() {
    }

    @CheckForNull
    @Override
    public List<NodeInfo> deserialize(final JsonParser jp) throws IOException {
        List<NodeInfo> result;
        final JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.VALUE_NULL) {
            result = null;
        } else if (t == JsonToken.START_ARRAY) {
            result = new ArrayList<NodeInfo>();
            // Each pass advances onto the next element's first token, where the element reader
            // starts; the isClosed check stops the loop once the input has run out instead of
            // reading past it.
            while (jp.nextToken() != JsonToken.END_ARRAY) {
                if (jp.isClosed()) {
                    throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
                } else {
                    result.add(NodeInfoDeserializer.INSTANCE.deserialize(jp));
                }
            }
        } else {
            throw new JsonParseException("Expected start of array, got " + t, jp.getTokenLocation());
        }
        return result;
    }
}
