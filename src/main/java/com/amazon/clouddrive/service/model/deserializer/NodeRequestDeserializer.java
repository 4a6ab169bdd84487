/*
 * Reads a NodeRequest from JSON, keeping only the applicationId key and returning null for a JSON
 * null. Unlike the neighbouring object deserializers, skipChildren here sits outside the if chain,
 * so it runs after every field, including applicationId once it has been read.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.NodeRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Static deserializer class for {@link NodeRequest}
 */
public class NodeRequestDeserializer implements JsonDeserializer<NodeRequest> {

    public static final JsonDeserializer<NodeRequest> INSTANCE = new NodeRequestDeserializer();

    private NodeRequestDeserializer() {
    }

    @CheckForNull
	@Override
    public NodeRequest deserialize(final JsonParser parser) throws IOException {
        final JsonToken start = parser.getCurrentToken();
        final NodeRequest result;
        if (start == JsonToken.VALUE_NULL) {
            result = null;
        } else if (start != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + start, parser.getTokenLocation());
        } else {
            result = new NodeRequest();
            // Loops until this object's closing brace; {} yields a NodeRequest with no setter
            // called.
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + start, parser.getTokenLocation());
                }
                final String name = parser.getCurrentName();
                if (parser.nextToken() == null) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                } else if ("applicationId".equals(name)) {
                    result.setApplicationId(SimpleDeserializers.deserializeString(parser));
                }
                // For an object or array value, this advances to the matching end token; for a
                // scalar it leaves the parser where it is, ready for the next key.
                parser.skipChildren();
            }
        }
        return result;
    }
}
