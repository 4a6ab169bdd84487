/*
 * Reads a JSON array into an ArrayList in input order, handing each element to
 * MembershipInfoDeserializer. A JSON null gives null. The parser must start on the opening
 * bracket, and it ends on the closing one.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.MembershipInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class MembershipInfoListDeserializer implements JsonDeserializer<List<MembershipInfo>> {
    
    public static final JsonDeserializer<List<MembershipInfo>> INSTANCE =
            new MembershipInfoListDeserializer();
    
    private MembershipInfoListDeserializer() {
        // hide constructor
    }
    
    @Override
    @CheckForNull
    public List<MembershipInfo> deserialize(JsonParser parser) throws IOException {
        JsonToken token = parser.getCurrentToken();
        List<MembershipInfo> result;
        if (token == JsonToken.VALUE_NULL) {
            result = null;
        } else if (token == JsonToken.START_ARRAY) {
            result = new ArrayList<MembershipInfo>();
            // Each pass advances onto the next element's first token. The element reader finishes
            // on that element's closing brace or its null, so the next advance reaches another
            // element or the bracket. An empty array [] gives an empty list.
            while (parser.nextToken() != JsonToken.END_ARRAY) { 
                if (parser.isClosed()) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                // A null element is added to the list as null, because the element reader returns
                // null for a JSON null. A scalar such as 5 makes it throw "Expected start of
                // object".
                result.add(MembershipInfoDeserializer.INSTANCE.deserialize(parser));
            }
        } else {
            throw new JsonParseException("Expected start of array, got " + token, parser.getTokenLocation());
        }
        return result;
    }
}
