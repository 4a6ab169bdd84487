/*
 * Reads a JSON array, or JSON null, into a list of cover objects, handing each element to the
 * cover-object deserializer. The parser must sit on the value's first token and is left on the
 * closing bracket.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.CoverObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class CoverObjectListDeserializer implements JsonDeserializer<List<CoverObject>> {

    public static final JsonDeserializer<List<CoverObject>> INSTANCE = new CoverObjectListDeserializer();

    private CoverObjectListDeserializer() {
    }

    @CheckForNull
    @Override
    public List<CoverObject> deserialize(JsonParser parser) throws IOException {
        JsonToken token = parser.getCurrentToken();
        List<CoverObject> value;
        if (token == JsonToken.VALUE_NULL) {
            value = null;
        } else if (token == JsonToken.START_ARRAY) {
            value = new ArrayList<>();
            while (true) {
                // Element deserializers must stop on their element's last token so this lands on
                // the next element; for [] it hits END_ARRAY at once, giving an empty list rather
                // than null.
                token = parser.nextToken();
                if (token == JsonToken.END_ARRAY)
                    break;
                if (parser.isClosed())
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                value.add(CoverObjectDeserializer.INSTANCE.deserialize(parser));
            }
        } else {
            throw new JsonParseException("Expected start of array, got " + token, parser.getTokenLocation());
        }
        return value;
    }
}
