package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.ListChildrenRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * This class deserializes ListChildrenRequest objects from a json stream.
 */

public class ListChildrenRequestDeserializer implements JsonDeserializer<ListChildrenRequest> {

    private ListChildrenRequestDeserializer() { }

    /**
     * the instance used of {@link ListChildrenRequestDeserializer}
     */
    public static final JsonDeserializer<ListChildrenRequest> INSTANCE = new ListChildrenRequestDeserializer();

    /**
     * Reads an object starting at its START_OBJECT. Fields may come in any order, and a repeated
     * field calls its setter again. Returns with the parser on END_OBJECT, which nested callers
     * rely on.
     */
    @CheckForNull
    @Override
    public ListChildrenRequest deserialize(JsonParser jp) throws IOException {
        // @formatter:off
        // If used in test methods, make sure to call the nextToken() method first.
        // This is because it is assumed jp has already consumed the initial {@JsonToken.FIELD_NAME}
        // and deserializeObject expects to see {@JsonToken.START_OBJECT} or {@JsonToken.VALUE_NULL}
        // @formatter:on

        ListChildrenRequest result = null;
        JsonToken jsonToken = jp.getCurrentToken();

        if (jsonToken == JsonToken.VALUE_NULL) {
            result = null;
        } else if (jsonToken == JsonToken.START_OBJECT) {
            result = new ListChildrenRequest();
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + jsonToken, jp.getTokenLocation());
                }
                String fieldName = jp.getCurrentName();
                // Move from the field name onto its value. null here means the input ended right
                // after a name.
                if (jp.nextToken() == null) {
					throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
				}
                // Each branch must consume exactly one value and leave the parser on its last
                // token. The loop's nextToken() then lands on the next name or END_OBJECT.
                if ("assetMapping".equals(fieldName)) {
                    result.setAssetMapping(SimpleDeserializers.deserializeString(jp));
                } else if ("id".equals(fieldName)) {
                    result.setId(SimpleDeserializers.deserializeString(jp));
                } else if ("tempLink".equals(fieldName)) {
                    result.setTempLink(SimpleDeserializers.deserializeString(jp));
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
