/*
 * Reads a PurgePropertyRequest from JSON, setting key, id and owner from string values and
 * skipping any other key; a JSON null gives null. The parser must already be on the value's first
 * token, and on return it rests on the closing brace so an enclosing reader can continue from
 * there.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.PurgePropertyRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Static deserializer class for {@link PurgePropertyRequest}
 */
public class PurgePropertyRequestDeserializer implements JsonDeserializer<PurgePropertyRequest> {

    public static final JsonDeserializer<PurgePropertyRequest> INSTANCE = new PurgePropertyRequestDeserializer();

    private PurgePropertyRequestDeserializer() {
    }

    @CheckForNull
	@Override
    public PurgePropertyRequest deserialize(final JsonParser parser) throws IOException {
        // Read without advancing; the caller is responsible for having moved the parser onto this
        // value.
        final JsonToken start = parser.getCurrentToken();
        final PurgePropertyRequest result;
        if (start == JsonToken.VALUE_NULL) {
            result = null;
        } else if (start != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + start, parser.getTokenLocation());
        } else {
            result = new PurgePropertyRequest();
            // {} returns a request with no fields set; if the same key appears twice, its setter
            // runs again and the later value replaces the earlier one.
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + start, parser.getTokenLocation());
                }
                final String name = parser.getCurrentName();
                // Steps onto the value; a null token means the input ended right after the key.
                if (parser.nextToken() == null) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                } else if ("key".equals(name)) {
                    result.setKey(SimpleDeserializers.deserializeString(parser));
                } else if ("id".equals(name)) {
                    result.setId(SimpleDeserializers.deserializeString(parser));
                } else if ("owner".equals(name)) {
                    result.setOwner(SimpleDeserializers.deserializeString(parser));
                } else {
                    // Object or array values of unknown keys are skipped to their matching end
                    // token, for example "extra": [1, {"a": 2}].
                    parser.skipChildren();
                }
            }
        }
        return result;
    }
}
