package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.ListTrashResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * This class deserializes ListTrashResponse objects from a json stream.
 */

public class ListTrashResponseDeserializer implements JsonDeserializer<ListTrashResponse> {

    private ListTrashResponseDeserializer() { }

    /**
     * the instance used of {@link ListTrashResponseDeserializer}
     */
    public static final JsonDeserializer<ListTrashResponse> INSTANCE = new ListTrashResponseDeserializer();

    /**
     * Only data is read. Other fields are skipped, so extra fields do not break this reader.
     * Returns null for JSON null and throws on any other non-object token.
     */
    @Override
	@CheckForNull
    public ListTrashResponse deserialize(JsonParser jp) throws IOException {
        // @formatter:off
        // If used in test methods, make sure to call the nextToken() method
        // first.
        // This is because it is assumed jp has already consumed the initial
        // {@JsonToken.FIELD_NAME}
        // and deserializeObject expects to see {@JsonToken.START_OBJECT} or
        // {@JsonToken.VALUE_NULL}
        // @formatter:on

        ListTrashResponse result = null;
        JsonToken jsonToken = jp.getCurrentToken();

        if (jsonToken == JsonToken.VALUE_NULL) {
            result = null;
        } else if (jsonToken == JsonToken.START_OBJECT) {
            result = new ListTrashResponse();
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + jsonToken, jp.getTokenLocation());
                }
                String fieldName = jp.getCurrentName();
                // Step onto the value before dispatching. A null token means the input ended after
                // a field name.
                if (jp.nextToken() == null) {
					throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
				}
                // The node list reader must consume the whole data value and leave the parser on
                // its last token, keeping this loop aligned on the next name.
                if ("data".equals(fieldName)) {
                    result.setData(NodeInfoListDeserializer.INSTANCE.deserialize(jp));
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
