/*
 * Checks that the JSON is null or an object and, for an object, walks past every key and value
 * without storing any of them. The result is null for a JSON null and otherwise a new
 * PurgeNodeResponse whose fields are never set, whatever keys the input carries.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.PurgeNodeResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Static deserializer class for {@link PurgeNodeResponse}
 */
public class PurgeNodeResponseDeserializer implements JsonDeserializer<PurgeNodeResponse> {

    public static final JsonDeserializer<PurgeNodeResponse> INSTANCE = new PurgeNodeResponseDeserializer();

    private PurgeNodeResponseDeserializer() {
    }

    @CheckForNull
	@Override
    public PurgeNodeResponse deserialize(final JsonParser parser) throws IOException {
        final JsonToken start = parser.getCurrentToken();
        final PurgeNodeResponse result;
        if (start == JsonToken.VALUE_NULL) {
            result = null;
        } else if (start != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + start, parser.getTokenLocation());
        } else {
            result = new PurgeNodeResponse();
            // Structure is still enforced: each entry must be a key followed by a value, or a
            // JsonParseException is thrown.
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + start, parser.getTokenLocation());
                }
                parser.getCurrentName();
                if (parser.nextToken() == null) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                } else {
                	// Every value is skipped, so a nested object such as "x": {"y": 1} is passed
                	// over and the loop resumes on the next key.
                	parser.skipChildren();
                }
            }
        }
        return result;
    }
}
