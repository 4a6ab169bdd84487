/*
 * Turns the JSON value at the parser's current token into an AddChildRequest, or null for a JSON
 * null, reading only the parentId and childId fields as strings and skipping every other field
 * with its nested content. The caller must position the parser on the value's first token. On
 * return the parser rests on the closing END_OBJECT (or on the null token), so an enclosing loop's
 * next nextToken call moves past the value.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.AddChildRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class AddChildRequestDeserializer implements JsonDeserializer<AddChildRequest> {

    /**
     * The deserializer keeps no state, so one shared instance serves all callers.
     */
    public static final JsonDeserializer<AddChildRequest> INSTANCE = new AddChildRequestDeserializer();

    private AddChildRequestDeserializer() {
    }

    @CheckForNull
    @Override
    public AddChildRequest deserialize(JsonParser jp) throws IOException {
        AddChildRequest result;
        final JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.VALUE_NULL) {
            result = null;
        } else if (t == JsonToken.START_OBJECT) {
            result = new AddChildRequest();
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                final JsonToken fieldToken = jp.getCurrentToken();
                if (fieldToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    final JsonToken valueToken = jp.nextToken();
                    if (valueToken == null) {
                        throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
                    } else if ("parentId".equals(fieldName)) {
                        result.setParentId(SimpleDeserializers.deserializeString(jp));
                    } else if ("childId".equals(fieldName)) {
                        result.setChildId(SimpleDeserializers.deserializeString(jp));
                    } else {
                        // Skips an unknown field's value; for {"extra":{"x":1}} this jumps to the
                        // inner END_OBJECT, so the loop's next token is the outer one.
                        jp.skipChildren();
                    }
                } else {
                    throw new JsonParseException("Expected field name, got " + t, jp.getTokenLocation());
                }
            }
        } else {
            throw new JsonParseException("Expected start of object, got " + t, jp.getTokenLocation());
        }
        return result;
    }
}
