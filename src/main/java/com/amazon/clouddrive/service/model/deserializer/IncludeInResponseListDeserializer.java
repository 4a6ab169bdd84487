package com.amazon.clouddrive.service.model.deserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * this deserializes IncludeInResponse (actually a List<String>) objects from a
 * json stream.
 */

public class IncludeInResponseListDeserializer implements JsonDeserializer<List<String>> {

    /**
     * Stateless, so the single INSTANCE below serves every call.
     */
    private IncludeInResponseListDeserializer() { }

    /**
     * the instance used of {@link IncludeInResponseListDeserializer}
     */
    public static final JsonDeserializer<List<String>> INSTANCE = new IncludeInResponseListDeserializer();

    /**
     * Reads a JSON array of strings, starting at the current token. JSON null yields null, not an
     * empty list, while [] yields an empty list. On return the parser sits on the closing
     * END_ARRAY, so the caller's next nextToken() moves past this value.
     */
    @Override
	@CheckForNull
    public List<String> deserialize(JsonParser jp) throws IOException {

        // @formatter:off
        // If used in test methods, make sure to call the nextToken() method first.
        // This is because it is assumed jp has already consumed the initial {@JsonToken.FIELD_NAME}
        // and deserializeList expects to see {@JsonToken.START_ARRAY} or {@JsonToken.VALUE_NULL}
        // @formatter:on

        List<String> result = null;
        JsonToken jsonToken = jp.getCurrentToken();

        if (jsonToken == JsonToken.VALUE_NULL) {
            result = null;
        } else if (jsonToken == JsonToken.START_ARRAY) {
            result = new ArrayList<String>();
            while (true) {
                jsonToken = jp.nextToken();
                if (jsonToken == JsonToken.END_ARRAY) {
                    break;
                }
                // At end of input nextToken() returns null. Fail here rather than read an element
                // from a closed parser.
                if (jp.isClosed()) {
                    throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
                }
                result.add(SimpleDeserializers.deserializeString(jp));
            }
        } else {
            throw new JsonParseException("Expected start of array, got " + jsonToken, jp.getTokenLocation());
        }
        return result;
    }
}
