/*
 * Reads a PurgeNodeRequest from JSON and returns null for a JSON null. For an object it sets
 * recurse and id from their values and skips every other key. Both fields go through the String
 * reader, so recurse is read the same way as id and not with the Boolean reader used elsewhere.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.PurgeNodeRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Static deserializer class for {@link PurgeNodeRequest}
 */
public class PurgeNodeRequestDeserializer implements JsonDeserializer<PurgeNodeRequest> {

    public static final JsonDeserializer<PurgeNodeRequest> INSTANCE = new PurgeNodeRequestDeserializer();

    private PurgeNodeRequestDeserializer() {
    }

    @CheckForNull
	@Override
    public PurgeNodeRequest deserialize(final JsonParser parser) throws IOException {
        final JsonToken start = parser.getCurrentToken();
        final PurgeNodeRequest result;
        if (start == JsonToken.VALUE_NULL) {
            result = null;
        } else if (start != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + start, parser.getTokenLocation());
        } else {
            result = new PurgeNodeRequest();
            // The loop stops on the object's closing brace, which the caller sees as the current
            // token afterwards; {} leaves both fields unset.
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + start, parser.getTokenLocation());
                }
                final String name = parser.getCurrentName();
                // Moves onto the value, which the recurse and id readers then consume in place.
                if (parser.nextToken() == null) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                } else if ("recurse".equals(name)) {
                    result.setRecurse(SimpleDeserializers.deserializeString(parser));
                } else if ("id".equals(name)) {
                    result.setId(SimpleDeserializers.deserializeString(parser));
                } else {
                	// Unknown keys with object or array values are skipped to their matching end
                	// token; scalar values need no move.
                	parser.skipChildren();
                }
            }
        }
        return result;
    }
}
