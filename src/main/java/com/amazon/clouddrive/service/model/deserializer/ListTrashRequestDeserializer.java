package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.ListTrashRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * This class deserializes ListTrashRequest objects from a json stream.
 */

public class ListTrashRequestDeserializer implements JsonDeserializer<ListTrashRequest> {

    private ListTrashRequestDeserializer() { }

    /**
     * the instance used of {@link ListTrashRequestDeserializer}
     */
    public static final JsonDeserializer<ListTrashRequest> INSTANCE = new ListTrashRequestDeserializer();

    /**
     * No fields are read. Any object, for example {"a":1,"b":[2]}, yields an empty
     * ListTrashRequest once its contents are skipped. JSON null yields null.
     */
    @Override
	@CheckForNull
    public ListTrashRequest deserialize(JsonParser jp) throws IOException {
        // @formatter:off
        // If used in test methods, make sure to call the nextToken() method
        // first.
        // This is because it is assumed jp has already consumed the initial
        // {@JsonToken.FIELD_NAME}
        // and deserializeObject expects to see {@JsonToken.START_OBJECT} or
        // {@JsonToken.VALUE_NULL}
        // @formatter:on

        ListTrashRequest result = null;
        JsonToken jsonToken = jp.getCurrentToken();

        if (jsonToken == JsonToken.VALUE_NULL) {
            result = null;
        } else if (jsonToken == JsonToken.START_OBJECT) {
            result = new ListTrashRequest();
            // The body is still walked to END_OBJECT, so the caller finds the parser at the end of
            // this value.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + jsonToken, jp.getTokenLocation());
                }
                jp.getCurrentName();
                // A name with no following token means the input was cut off.
                if (jp.nextToken() == null) {
					throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
				}
                // no known fields: skip every value
                jp.skipChildren();
            }
        } else {
            throw new JsonParseException("Expected start of object, got " + jsonToken, jp.getTokenLocation());
        }
        return result;
    }
}
