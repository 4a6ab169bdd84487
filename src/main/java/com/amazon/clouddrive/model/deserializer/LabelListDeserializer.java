package com.amazon.clouddrive.model.deserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/** Deserializer for {@link List List&lt;String&gt;}. */
public final class LabelListDeserializer implements JsonDeserializer<List<String>> {

    /** Deserializer for {@link List List&lt;String&gt;}. */
    public static final JsonDeserializer<List<String>> INSTANCE = new LabelListDeserializer();

    /**
     * Stateless, so the shared INSTANCE may be reused by every caller.
     */
    private LabelListDeserializer() { }

    @Override
    public List<String> deserialize(JsonParser parser) throws IOException {
        // The parser must already sit on the value; JSON null gives null, not an empty list, and
        // any other non-array token fails.
        final JsonToken token = parser.getCurrentToken();
        final List<String> labels;

        if (token == JsonToken.VALUE_NULL) {
            // json null value
            labels = null;
        } else if (token == JsonToken.START_ARRAY) {
            // we have an actual list to parse
            labels = new ArrayList<String>();

            // read each label and populate the list
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                // The loop ends only on END_ARRAY, so running out of input is caught here instead.
                if (parser.isClosed()) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                labels.add(SimpleDeserializers.deserializeString(parser));
            }
        } else {
            // some unknown value was present
            throw new JsonParseException("Expected start of array, got " + token, parser.getTokenLocation());
        }
        return labels;
    }
}
