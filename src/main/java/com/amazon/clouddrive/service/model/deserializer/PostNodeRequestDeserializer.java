/*
 * Reads a PostNodeRequest from JSON, setting only localId and skipping every other key, and
 * returns null for a JSON null. The token walk matches the other object deserializers: require a
 * field name, step onto its value, then consume the value with a reader or with skipChildren.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.PostNodeRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Static deserializer class for {@link PostNodeRequest}
 */
public class PostNodeRequestDeserializer implements JsonDeserializer<PostNodeRequest> {

    public static final JsonDeserializer<PostNodeRequest> INSTANCE = new PostNodeRequestDeserializer();

    private PostNodeRequestDeserializer() {
    }

    @CheckForNull
	@Override
    public PostNodeRequest deserialize(final JsonParser parser) throws IOException {
        final JsonToken start = parser.getCurrentToken();
        final PostNodeRequest result;
        if (start == JsonToken.VALUE_NULL) {
            result = null;
        } else if (start != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + start, parser.getTokenLocation());
        } else {
            result = new PostNodeRequest();
            // Ends on the object's own END_OBJECT; {} gives a PostNodeRequest with localId never
            // set.
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + start, parser.getTokenLocation());
                }
                // Captured before nextToken, which moves the parser off the key and onto its
                // value.
                final String name = parser.getCurrentName();
                if (parser.nextToken() == null) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                } else if ("localId".equals(name)) {
                    result.setLocalId(SimpleDeserializers.deserializeString(parser));
                } else {
                	// Skips a nested object or array whole, for example "meta": {"x": [1]}, so the
                	// loop resumes on the next key.
                	parser.skipChildren();
                }
            }
        }
        return result;
    }
}
