package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.ListNodeResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * This class deserializes ListNodeResponse objects from a json stream.
 */

public class ListNodeResponseDeserializer implements JsonDeserializer<ListNodeResponse> {

    private ListNodeResponseDeserializer() { }

    /**
     * the instance used of {@link ListNodeResponseDeserializer}
     */
    public static final JsonDeserializer<ListNodeResponse> INSTANCE = new ListNodeResponseDeserializer();

    /**
     * Reads data, nextToken and count, and skips unknown fields. The parser ends on this object's
     * END_OBJECT. Non-object tokens other than null throw.
     */
    @Override
	@CheckForNull
    public ListNodeResponse deserialize(JsonParser jp) throws IOException {
        // @formatter:off
        // If used in test methods, make sure to call the nextToken() method
        // first.
        // This is because it is assumed jp has already consumed the initial
        // {@JsonToken.FIELD_NAME}
        // and deserializeObject expects to see {@JsonToken.START_OBJECT} or
        // {@JsonToken.VALUE_NULL}
        // @formatter:on

        ListNodeResponse result = null;
        JsonToken jsonToken = jp.getCurrentToken();

        if (jsonToken == JsonToken.VALUE_NULL) {
            result = null;
        } else if (jsonToken == JsonToken.START_OBJECT) {
            result = new ListNodeResponse();
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + jsonToken, jp.getTokenLocation());
                }
                String fieldName = jp.getCurrentName();
                if (jp.nextToken() == null) {
					throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
				}
                if ("data".equals(fieldName)) {
                    // The nested list reader starts on the value's first token. It must return
                    // with the parser on that value's last token, or this loop would misread the
                    // next field.
                    result.setData(NodeInfoListDeserializer.INSTANCE.deserialize(jp));
                } else if ("nextToken".equals(fieldName)) {
                    // "nextToken" here is a JSON field name, unrelated to jp.nextToken().
                    result.setNextToken(SimpleDeserializers.deserializeString(jp));
                } else if ("count".equals(fieldName)) {
                    // intValue() unboxes the result, so count is stored as a primitive int.
                    result.setCount(SimpleDeserializers.deserializeInteger(jp).intValue());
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
