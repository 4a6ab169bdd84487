/*
 * Reads an AddPropertyResponse from JSON, copying the value, location and key string fields into a
 * new object and passing over every other member. A JSON null gives null, and anything other than
 * an object start throws. After a normal return the parser sits on the object's END_OBJECT.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.AddPropertyResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class AddPropertyResponseDeserializer implements JsonDeserializer<AddPropertyResponse> {

    public static final JsonDeserializer<AddPropertyResponse> INSTANCE = new AddPropertyResponseDeserializer();

    private AddPropertyResponseDeserializer() {
    }

    @CheckForNull
    @Override
    public AddPropertyResponse deserialize(JsonParser jp) throws IOException {
        AddPropertyResponse result;
        final JsonToken t = jp.getCurrentToken();
        // A JSON null is returned as null without advancing the parser, so the caller's next
        // nextToken moves past it.
        if (t == JsonToken.VALUE_NULL) {
            result = null;
        } else if (t == JsonToken.START_OBJECT) {
            result = new AddPropertyResponse();
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                final JsonToken fieldToken = jp.getCurrentToken();
                if (fieldToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    final JsonToken valueToken = jp.nextToken();
                    if (valueToken == null) {
                        throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
                    } else if ("value".equals(fieldName)) {
                        result.setValue(SimpleDeserializers.deserializeString(jp));
                    } else if ("location".equals(fieldName)) {
                        result.setLocation(SimpleDeserializers.deserializeString(jp));
                    } else if ("key".equals(fieldName)) {
                        result.setKey(SimpleDeserializers.deserializeString(jp));
                    } else {
                        // skipChildren moves past a nested object or array as a whole and leaves a
                        // scalar as is. For {"key":"k","meta":[1,2],"value":"v"} the array is
                        // skipped, and both key and value are still set.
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
