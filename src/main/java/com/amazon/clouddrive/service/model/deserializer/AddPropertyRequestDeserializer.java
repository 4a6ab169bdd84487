/*
 * Builds an AddPropertyRequest from a JSON object, setting id, value, key and owner from
 * same-named string fields and ignoring anything else. A JSON null yields null, and any other
 * starting token raises a JsonParseException. Fields may arrive in any order, and a key that
 * repeats calls its setter again each time, in input order.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.AddPropertyRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class AddPropertyRequestDeserializer implements JsonDeserializer<AddPropertyRequest> {

    /**
     * Stateless, so the single instance is shared by every caller.
     */
    public static final JsonDeserializer<AddPropertyRequest> INSTANCE = new AddPropertyRequestDeserializer();

    private AddPropertyRequestDeserializer() {
    }

    @CheckForNull
    @Override
    public AddPropertyRequest deserialize(JsonParser jp) throws IOException {
        AddPropertyRequest result;
        final JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.VALUE_NULL) {
            result = null;
        } else if (t == JsonToken.START_OBJECT) {
            result = new AddPropertyRequest();
            // Input that ends before the closing brace makes nextToken return null, which is not
            // FIELD_NAME, so the check below throws rather than looping forever.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                final JsonToken fieldToken = jp.getCurrentToken();
                if (fieldToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Advances from the field name onto its value token, the position each value
                    // reader below expects.
                    final JsonToken valueToken = jp.nextToken();
                    if (valueToken == null) {
                        throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
                    } else if ("id".equals(fieldName)) {
                        result.setId(SimpleDeserializers.deserializeString(jp));
                    } else if ("value".equals(fieldName)) {
                        result.setValue(SimpleDeserializers.deserializeString(jp));
                    } else if ("key".equals(fieldName)) {
                        result.setKey(SimpleDeserializers.deserializeString(jp));
                    } else if ("owner".equals(fieldName)) {
                        result.setOwner(SimpleDeserializers.deserializeString(jp));
                    } else {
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
