/*
 * Builds a GetNodeRequest from a JSON object, or yields null for JSON null, copying the string
 * fields id, fields, assetMapping and tempLink through the simple string deserializer and skipping
 * every other field with its whole subtree. The parser must begin on the object's first token and
 * ends on its closing brace.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.GetNodeRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GetNodeRequestDeserializer implements JsonDeserializer<GetNodeRequest> {

    public static final JsonDeserializer<GetNodeRequest> INSTANCE = new GetNodeRequestDeserializer();

    private GetNodeRequestDeserializer() {
    }

    @CheckForNull
    @Override
    public GetNodeRequest deserialize(JsonParser parser) throws IOException {
        JsonToken token = parser.getCurrentToken();
        GetNodeRequest value;
        if (token == JsonToken.VALUE_NULL) {
            value = null;
        } else if (token == JsonToken.START_OBJECT) {
            // Fields absent from the input leave the new request's setters uncalled; {} gives a
            // request with nothing set.
            value = new GetNodeRequest();
            while (true) {
                if (parser.nextToken() == JsonToken.END_OBJECT)
                    break;
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME)
                    throw new JsonParseException("Expected field name, got " + token, parser.getTokenLocation());
                String name = parser.getCurrentName();
                if (parser.nextToken() == null)
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                // Example: for {"id":"n1","extra":[1,2]} the id is set to "n1", then skipChildren
                // moves from the array's opening bracket to its closing one, and the next turn
                // reaches END_OBJECT.
                if ("id".equals(name))
                    value.setId(SimpleDeserializers.deserializeString(parser));
                else if ("fields".equals(name))
                    value.setFields(SimpleDeserializers.deserializeString(parser));
                else if ("assetMapping".equals(name))
                    value.setAssetMapping(SimpleDeserializers.deserializeString(parser));
                else if ("tempLink".equals(name))
                    value.setTempLink(SimpleDeserializers.deserializeString(parser));
                else
                    parser.skipChildren();
            }
        } else {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        return value;
    }
}
