package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.SubscriptionInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

class SubscriptionInfoListDeserializer implements JsonDeserializer<List<SubscriptionInfo>> {

    public static final JsonDeserializer<List<SubscriptionInfo>> INSTANCE = new SubscriptionInfoListDeserializer();

    private SubscriptionInfoListDeserializer() {
    }

    @Override
    public List<SubscriptionInfo> deserialize(JsonParser jsonParser) throws IOException {
        // Peek at the first token
        JsonToken token = jsonParser.getCurrentToken();

        if (token == JsonToken.VALUE_NULL) {
            // Allow the whole list be null
            return null;
        } else if (token != JsonToken.START_ARRAY) {
            throw new JsonParseException("Expected start of array, got " + token, jsonParser.getTokenLocation());
        }

        // An empty array gives an empty list; only a JSON null gives null.
        List<SubscriptionInfo> list = new ArrayList<SubscriptionInfo>();

        // Read all tokens in the array
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            // At end of input nextToken returns null rather than END_ARRAY, so a truncated array
            // ends here.
            if (jsonParser.isClosed()) {
                // Make sure not to read beyond the end of input
                throw new JsonParseException("Unexpected end of input", jsonParser.getTokenLocation());
            }

            // Recursively delegate to inner deserializer
            list.add(SubscriptionInfoDeserializer.INSTANCE.deserialize(jsonParser));
        }

        return list;
    }
}
