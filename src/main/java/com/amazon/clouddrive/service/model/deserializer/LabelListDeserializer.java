package com.amazon.clouddrive.service.model.deserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * This class deserializes List<String> Label objects from a json stream.
 */

public class LabelListDeserializer implements JsonDeserializer<List<String>> {

    /**
     * No state is kept, so one shared instance is enough.
     */
    private LabelListDeserializer() { }

    /**
     * the instance used of {@link LabelListDeserializer}
     */
    public static final JsonDeserializer<List<String>> INSTANCE = new LabelListDeserializer();

    /**
     * Only null or START_ARRAY is accepted. null gives null, [] gives an empty list, and any other
     * token throws. The parser is left on END_ARRAY.
     */
    @Override
	@CheckForNull
    public List<String> deserialize(JsonParser jp) throws IOException {
        // @formatter:off
        // If used in test methods, make sure to call the nextToken() method first.
        // This is because it is assumed jp has already consumed the initial {@JsonToken.FIELD_NAME}
        // and deserializeList expects to see {@JsonToken.START_ARRAY} or {@JsonToken.VALUE_NULL}
        // @formatter:on

        List<String> result;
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

                // Input cut off mid-array, for example ["a", has no END_ARRAY. This fails with the
                // token location instead of passing a null token on.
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
