package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.model.NodeAction;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/** Deserializer for {@link NodeAction}. */
public final class NodeActionDeserializer implements JsonDeserializer<NodeAction> {

    /** Deserializer for {@link NodeAction}. */
    public static NodeActionDeserializer INSTANCE = new NodeActionDeserializer();

    private NodeActionDeserializer() { }

    @Override
    public NodeAction deserialize(JsonParser parser) throws IOException {
        // The parser must already be on the value; JSON null yields null.
        final JsonToken token = parser.getCurrentToken();
        final NodeAction action;

        // Only a string token is accepted; its text goes to valueOf unchanged, so it must match a
        // NodeAction name exactly.
        if (token == JsonToken.VALUE_NULL) {
            // json null value
            action = null;
        } else if (token == JsonToken.VALUE_STRING) {
            // we have an actual action value
            action = NodeAction.valueOf(parser.getText());
        } else {
            // some unknown value was present
            throw new JsonParseException("Expected string, got " + token, parser.getTokenLocation());
        }

        return action;
    }
}
