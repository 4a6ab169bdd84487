/*
 * Reads a CoverObject from the parser's current token. A JSON null yields null, and any token
 * other than an object start throws a JsonParseException. An object yields a new CoverObject with
 * all its entries passed over, and the parser ends on the object's closing token.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.CoverObject;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * CoverObject has no keys of its own yet: the object is read past.
 */
public class CoverObjectDeserializer implements JsonDeserializer<CoverObject> {

    /**
     * One shared instance is enough, and the private constructor below allows no other.
     */
    public static final JsonDeserializer<CoverObject> INSTANCE = new CoverObjectDeserializer();

    private CoverObjectDeserializer() {
    }

    @CheckForNull
    @Override
    public CoverObject deserialize(final JsonParser parser) throws IOException {
        final JsonToken token = parser.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        } else if (token != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        final CoverObject value = new CoverObject();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            // When the input runs out, nextToken returns null, so the loop is entered and this
            // check throws instead of spinning.
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                throw new JsonParseException("Expected field name, got " + parser.getCurrentToken(),
                        parser.getTokenLocation());
            }
            if (parser.nextToken() == null) {
                throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
            }
            // Passes over the whole value, whether scalar, object or array, so the next pass of
            // the loop starts at the next key.
            parser.skipChildren();
        }
        return value;
    }
}
