/*
 * Checks that a JSON value is an object or null and returns an empty ServicePlan for an object,
 * moving the parser to its closing brace.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.ServicePlan;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * ServicePlan has no keys of its own yet: the object is read past.
 */
public class ServicePlanDeserializer implements JsonDeserializer<ServicePlan> {

    public static final JsonDeserializer<ServicePlan> INSTANCE = new ServicePlanDeserializer();

    private ServicePlanDeserializer() {
    }

    @CheckForNull
    @Override
    public ServicePlan deserialize(final JsonParser parser) throws IOException {
        final JsonToken token = parser.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            // JSON null still gives null, not an empty plan.
            return null;
        } else if (token != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        final ServicePlan value = new ServicePlan();
        // Each key is checked to be a field name, then its value is moved to and skipped, so
        // nested objects or arrays under any key are passed over whole. For {"a":{"b":1},"c":2}
        // the result is the same as for {}.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                throw new JsonParseException("Expected field name, got " + parser.getCurrentToken(),
                        parser.getTokenLocation());
            }
            if (parser.nextToken() == null) {
                throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
            }
            parser.skipChildren();
        }
        return value;
    }
}
