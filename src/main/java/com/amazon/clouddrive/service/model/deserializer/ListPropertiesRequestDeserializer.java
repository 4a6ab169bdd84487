package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.ListPropertiesRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * This class deserializes ListPropertiesRequest objects from a json stream.
 */

public class ListPropertiesRequestDeserializer implements JsonDeserializer<ListPropertiesRequest> {

    private ListPropertiesRequestDeserializer() { }

    /**
     * the instance used of {@link ListPropertiesRequestDeserializer}
     */
    public static final JsonDeserializer<ListPropertiesRequest> INSTANCE = new ListPropertiesRequestDeserializer();

    /**
     * Reads owner and id and skips other fields. null gives null, and anything other than
     * START_OBJECT or null throws. The parser is left on END_OBJECT.
     */
    @Override
	@CheckForNull
    public ListPropertiesRequest deserialize(JsonParser jp) throws IOException {
        // @formatter:off
        // If used in test methods, make sure to call the nextToken() method
        // first.
        // This is because it is assumed jp has already consumed the initial
        // {@JsonToken.FIELD_NAME}
        // and deserializeObject expects to see {@JsonToken.START_OBJECT} or
        // {@JsonToken.VALUE_NULL}
        // @formatter:on

        ListPropertiesRequest result = null;
        JsonToken jsonToken = jp.getCurrentToken();

        if (jsonToken == JsonToken.VALUE_NULL) {
            result = null;
        } else if (jsonToken == JsonToken.START_OBJECT) {
            result = new ListPropertiesRequest();
            // Each pass handles one name/value pair. The final pass sees END_OBJECT and stops.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + jsonToken, jp.getTokenLocation());
                }
                String fieldName = jp.getCurrentName();
                // A name with no value means the input ended mid-object.
                if (jp.nextToken() == null) {
					throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
				}
                // Names match case-sensitively. A repeated owner or id calls its setter again with
                // the later value.
                if ("owner".equals(fieldName)) {
                    result.setOwner(SimpleDeserializers.deserializeString(jp));
                } else if ("id".equals(fieldName)) {
                    result.setId(SimpleDeserializers.deserializeString(jp));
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
