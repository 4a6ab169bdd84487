/*
 * Reads a BulkGetNodesResponse from a JSON object whose only recognised member, nodes, is handed
 * to NodeInfoListDeserializer; every other member is skipped. A JSON null gives null and a
 * non-object start throws, so callers must place the parser on the value's first token.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.BulkGetNodesResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class BulkGetNodesResponseDeserializer implements JsonDeserializer<BulkGetNodesResponse> {

    public static final JsonDeserializer<BulkGetNodesResponse> INSTANCE = new BulkGetNodesResponseDeserializer();

    private BulkGetNodesResponseDeserializer() {
    }

    @CheckForNull
    @Override
    public BulkGetNodesResponse deserialize(JsonParser jp) throws IOException {
        BulkGetNodesResponse result;
        final JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.VALUE_NULL) {
            result = null;
        } else if (t == JsonToken.START_OBJECT) {
            result = new BulkGetNodesResponse();
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                final JsonToken fieldToken = jp.getCurrentToken();
                if (fieldToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    final JsonToken valueToken = jp.nextToken();
                    if (valueToken == null) {
                        throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
                    } else if ("nodes".equals(fieldName)) {
                        // The list reader starts on the value token that nextToken just reached,
                        // which for a nodes array is START_ARRAY.
                        result.setNodes(NodeInfoListDeserializer.INSTANCE.deserialize(jp));
                    } else {
                        // For {"other":"c","nodes":[]} the scalar value of other is left alone by
                        // skipChildren, and the loop moves on to nodes.
                        jp.skipChildren();
                    }
                } else {
                    throw new JsonParseException("Expected field name, got " + t, jp.getTokenLocation());
                }
            }
        } else {
            throw new JsonParseException("Expected start of object, got " + t, jp.getTokenLocation());
        }
        return result;
    }

}
