/*
 * Fills a BulkGetNodesRequest from a JSON object. nodeIds comes from
 * BulkGetNodeOperationIdListDeserializer as a list, fields and assetMapping as strings, and
 * tempLink through SimpleDeserializers.deserializeBoolean. Other members are skipped with any
 * nested content, a JSON null gives null, and any other opening token throws a JsonParseException
 * carrying the parser's location.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.BulkGetNodesRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class BulkGetNodesRequestDeserializer implements JsonDeserializer<BulkGetNodesRequest> {

    public static final JsonDeserializer<BulkGetNodesRequest> INSTANCE = new BulkGetNodesRequestDeserializer();

    private BulkGetNodesRequestDeserializer() {
    }

    @CheckForNull
    @Override
    public BulkGetNodesRequest deserialize(JsonParser jp) throws IOException {
        BulkGetNodesRequest result;
        final JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.VALUE_NULL) {
            result = null;
        } else if (t == JsonToken.START_OBJECT) {
            result = new BulkGetNodesRequest();
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                final JsonToken fieldToken = jp.getCurrentToken();
                if (fieldToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Trace for {"nodeIds":["a"],"tempLink":true}: after the name nodeIds, this
                    // call moves onto START_ARRAY for the list reader, which stops on END_ARRAY.
                    // The loop then finds tempLink and moves onto its value, and the next token,
                    // END_OBJECT, ends the loop.
                    final JsonToken valueToken = jp.nextToken();
                    if (valueToken == null) {
                        throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
                    } else if ("nodeIds".equals(fieldName)) {
                        result.setNodeIds(BulkGetNodeOperationIdListDeserializer.INSTANCE.deserialize(jp));
                    } else if ("fields".equals(fieldName)) {
                        result.setFields(SimpleDeserializers.deserializeString(jp));
                    } else if ("tempLink".equals(fieldName)) {
                        result.setTempLink(SimpleDeserializers.deserializeBoolean(jp));
                    } else if ("assetMapping".equals(fieldName)) {
                        result.setAssetMapping(SimpleDeserializers.deserializeString(jp));
                    } else {
                        jp.skipChildren();
                    }
                } else {
                    throw new JsonParseException("Expected field name, got " + t, jp.getTokenLocation());
                }
            }
        } else {
            throw new JsonParseException("Expected start of object, got " + t, jp.getTokenLocation());
        }
        // Fields absent from the input keep whatever the new object holds by default.
        return result;
    }
}
