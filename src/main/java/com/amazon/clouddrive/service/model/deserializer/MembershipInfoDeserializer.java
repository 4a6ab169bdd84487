/*
 * Builds a MembershipInfo from a JSON object by matching each field name to a setter. Values are
 * read through SimpleDeserializers, fields it does not know are skipped, and a JSON null returns
 * null. The parser must start on the opening brace and ends on the closing one. Field order in the
 * input does not matter, because each name is handled on its own.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.MembershipInfo;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class MembershipInfoDeserializer implements JsonDeserializer<MembershipInfo> {
    
    public static final JsonDeserializer<MembershipInfo> INSTANCE =
            new MembershipInfoDeserializer();
    
    private MembershipInfoDeserializer() {
        // hide constructor
    }
    
    @Override
    @CheckForNull
    public MembershipInfo deserialize(JsonParser parser) throws IOException {
        JsonToken token = parser.getCurrentToken();
        MembershipInfo result;
        if (token == JsonToken.VALUE_NULL) {
            result = null;
        } else if (token == JsonToken.START_OBJECT) {
            // The instance is created before any field is read, so fields missing from the JSON
            // get no setter call, and {} returns an object on which no setter has run.
            result = new MembershipInfo();
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + token, parser.getTokenLocation());
                }
                String name = parser.getCurrentName();
                // This moves from the key to its value; a null token means the input ended in the
                // middle of a field.
                if (parser.nextToken() != null) {
                    // If a name appears twice, its setter runs once for each occurrence, in input
                    // order.
                    if ("memberId".equals(name)) {
                        result.setMemberId(SimpleDeserializers.deserializeString(parser));
                    } else if ("status".equals(name)) {
                        result.setStatus(SimpleDeserializers.deserializeString(parser));
                    } else if ("version".equals(name)) {
                        result.setVersion(SimpleDeserializers.deserializePrimitiveInt(parser));
                    } else if ("groupId".equals(name)) {
                        result.setGroupId(SimpleDeserializers.deserializeString(parser));
                    } else {
                        // skipChildren jumps past a nested object or array to its end and leaves a
                        // scalar where it is, so the next advance lands on the following key. For
                        // example, {"x":{"y":1},"status":"a"} skips {"y":1} and still sets status.
                        parser.skipChildren(); // unknown field, ignore
                    }
                } else {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
            }
        } else {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        return result;
    }
}
