/*
 * Reads a JSON array of node objects into an ArrayList in input order, passing each element to
 * NodeInfoDeserializer. A JSON null gives null. The parser must start on the opening bracket, and
 * it finishes on the closing one.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.NodeInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NodeInfoListDeserializer implements JsonDeserializer<List<NodeInfo>> {
    
    public static final JsonDeserializer<List<NodeInfo>> INSTANCE =
            new NodeInfoListDeserializer();
    
    private NodeInfoListDeserializer() {
        // hide constructor
    }
    
    @Override
    @CheckForNull
    public List<NodeInfo> deserialize(JsonParser parser) throws IOException {
        JsonToken token = parser.getCurrentToken();
        List<NodeInfo> result;
        if (token == JsonToken.VALUE_NULL) {
            result = null;
        } else if (token == JsonToken.START_ARRAY) {
            result = new ArrayList<NodeInfo>();
            // An empty array [] ends the loop at once and produces an empty list, not null.
            while (parser.nextToken() != JsonToken.END_ARRAY) { 
                // This guards against the input running out inside the array before the closing
                // bracket is reached.
                if (parser.isClosed()) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                // For [{"id":"a"},null] the list gets a NodeInfo with id "a" followed by a null
                // entry, because NodeInfoDeserializer returns null for a JSON null.
                result.add(NodeInfoDeserializer.INSTANCE.deserialize(parser));
            }
        } else {
            throw new JsonParseException("Expected start of array, got " + token, parser.getTokenLocation());
        }
        return result;
    }
}
