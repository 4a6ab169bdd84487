package com.amazon.clouddrive.model.deserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/** Deserializer for {@link List List&lt;NodeId&gt;}. */
public final class NodeIdListDeserializer implements JsonDeserializer<List<String>> {

    /** Deserializer for {@link List List&lt;NodeId&gt;}. */
    public static final JsonDeserializer<List<String>> INSTANCE = new NodeIdListDeserializer();

    /**
     * Stateless, so the single INSTANCE can be shared.
     */
    private NodeIdListDeserializer() { }

    @Override
    public List<String> deserialize(JsonParser parser) throws IOException {
        // The parser must already be on the value; JSON null yields null, not an empty list, and
        // any other non-array token fails.
        final JsonToken token = parser.getCurrentToken();
        final List<String> ids;

        if (token == JsonToken.VALUE_NULL) {
            // json null value
            ids = null;
        } else if (token == JsonToken.START_ARRAY) {
            // we have an actual list to parse
            ids = new ArrayList<String>();

            // read each id and populate the list
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                // The loop stops only on END_ARRAY, so running out of input is caught here.
                if (parser.isClosed()) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                ids.add(SimpleDeserializers.deserializeString(parser));
            }
        } else {
            // some unknown value was present
            throw new JsonParseException("Expected start of array, got " + token, parser.getTokenLocation());
        }
        return ids;
    }
}
