package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.ServicePlan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Package-private reader for a JSON array of ServicePlan; JSON null gives null, [] gives an empty
 * list.
 */
class ServicePlansListDeserializer implements JsonDeserializer<List<ServicePlan>> {

    public static final JsonDeserializer<List<ServicePlan>> INSTANCE = new ServicePlansListDeserializer();

    private ServicePlansListDeserializer() {
        // do nothing
    }

    @Override
    public List<ServicePlan> deserialize(JsonParser parser) throws IOException {
        JsonToken token = parser.getCurrentToken();
        List<ServicePlan> value;
        if (token == JsonToken.VALUE_NULL) {
            value = null;
        } else if (token == JsonToken.START_ARRAY) {
            value = new ArrayList<>();
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                // Stops with an error if the stream ends before END_ARRAY.
                if (parser.isClosed()) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                // The element reader starts on the element's first token, which the loop condition
                // has already read.
                value.add(ServicePlanDeserializer.INSTANCE.deserialize(parser));
            }
        } else {
            throw new JsonParseException(
                "Expected start of array, got " + token, parser.getTokenLocation());
        }
        return value;
    }
}
