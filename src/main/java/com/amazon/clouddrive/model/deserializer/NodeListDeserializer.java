package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.model.Node;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/** Deserializer for {@link List List&lt;Node&gt;}. */
public final class NodeListDeserializer implements JsonDeserializer<List<Node>> {

    /** Deserializer for {@link List List&lt;Node&gt;}. */
    public static final JsonDeserializer<List<Node>> INSTANCE = new NodeListDeserializer();

    private NodeListDeserializer() { }

    @Override
    public List<Node> deserialize(JsonParser parser) throws IOException {
        // The parser must already be on the value; JSON null yields null rather than an empty
        // list.
        final JsonToken token = parser.getCurrentToken();
        final List<Node> nodes;

        if (token == JsonToken.VALUE_NULL) {
            // json null value
            nodes = null;
        } else if (token == JsonToken.START_ARRAY) {
            // we have an actual list to parse
            nodes = new ArrayList<Node>();

            // read each node and populate the list
            while ((parser.nextToken()) != JsonToken.END_ARRAY) {
                // The loop stops only on END_ARRAY, so running out of input is caught here.
                if (parser.isClosed()) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                // NodeDeserializer must end on the node's last token so the next step reaches
                // another node or END_ARRAY.
                nodes.add(NodeDeserializer.INSTANCE.deserialize(parser));
            }
        } else {
            // some unknown value was present
            throw new JsonParseException("Expected start of array, got " + token, parser.getTokenLocation());
        }
        return nodes;
    }
}
