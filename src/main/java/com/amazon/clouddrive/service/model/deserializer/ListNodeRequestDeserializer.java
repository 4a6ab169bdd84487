package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.ListNodeRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * This class deserializes ListNodeRequest objects from a json stream.
 */

public class ListNodeRequestDeserializer implements JsonDeserializer<ListNodeRequest> {

    private ListNodeRequestDeserializer() { }

    /**
     * the instance used of {@link ListNodeRequestDeserializer}
     */
    public static final JsonDeserializer<ListNodeRequest> INSTANCE = new ListNodeRequestDeserializer();

    /**
     * Only tempLink and assetMapping are read. Every other field is skipped, so extra fields do
     * not break parsing. JSON null for the whole value gives null.
     */
    @Override
	@CheckForNull
    public ListNodeRequest deserialize(JsonParser jp) throws IOException {
        // @formatter:off
        // If used in test methods, make sure to call the nextToken() method
        // first.
        // This is because it is assumed jp has already consumed the initial
        // {@JsonToken.FIELD_NAME}
        // and deserializeObject expects to see {@JsonToken.START_OBJECT} or
        // {@JsonToken.VALUE_NULL}
        // @formatter:on

        ListNodeRequest result = null;
        JsonToken jsonToken = jp.getCurrentToken();

        if (jsonToken == JsonToken.VALUE_NULL) {
            result = null;
        } else if (jsonToken == JsonToken.START_OBJECT) {
            result = new ListNodeRequest();
            // The loop ends on END_OBJECT. An empty object {} gives a ListNodeRequest with no
            // setters called.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + jsonToken, jp.getTokenLocation());
                }
                String fieldName = jp.getCurrentName();
                if (jp.nextToken() == null) {
					throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
				}
                // Unknown fields reach skipChildren(). It jumps to the matching end of an object
                // or array and leaves a scalar in place, so either way the next nextToken() reads
                // the following name.
                if ("tempLink".equals(fieldName)) {
                    result.setTempLink(SimpleDeserializers.deserializeString(jp));
                } else if ("assetMapping".equals(fieldName)) {
                    result.setAssetMapping(SimpleDeserializers.deserializeString(jp));
                } else {
                    // unknown field: skip its value
                    jp.skipChildren();
                }
            }
        } else {
            throw new JsonParseException("Expected start of object, got " + jsonToken, jp.getTokenLocation());
        }
        return result;
    }
}
