/*
 * Builds a SetupSourceRequest from a JSON object read with a Jackson streaming parser. The caller
 * must already have the parser on the object's first token. deserialize then walks field-name and
 * value pairs up to the closing END_OBJECT, hands each recognized string field to
 * SimpleDeserializers and skips the rest, and leaves the parser on that END_OBJECT.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.SetupSourceRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class SetupSourceRequestDeserializer implements JsonDeserializer<SetupSourceRequest> {

    /**
     * Shared instance; the constructor is private and the class keeps no per-call state.
     */
    public static final JsonDeserializer<SetupSourceRequest> INSTANCE = new SetupSourceRequestDeserializer();

    private SetupSourceRequestDeserializer() {
    }

    @CheckForNull
    @Override
    public SetupSourceRequest deserialize(JsonParser jsonParser) throws IOException {
        // Peek at the first token
        JsonToken token = jsonParser.getCurrentToken();

        // A current token of null, as on a parser that has not yet been advanced, fails the
        // START_OBJECT test and is thrown as an error.
        if (token == JsonToken.VALUE_NULL) {
            // Allow the whole object be null
            return null;
        } else if (token != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + token, jsonParser.getTokenLocation());
        }

        SetupSourceRequest obj = new SetupSourceRequest();

        // Read all tokens in the object
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            // If input ends before the closing brace, nextToken returns null rather than
            // END_OBJECT, so the loop runs again and this check throws.
            if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                throw new JsonParseException("Expected field name, got " + token, jsonParser.getTokenLocation());
            }
            String fieldName = jsonParser.getCurrentName();
            // Moves from the field name onto its value, which is where both the value readers and
            // skipChildren expect the parser to sit.
            if (jsonParser.nextToken() == null) {
                throw new JsonParseException("Unexpected end of input", jsonParser.getTokenLocation());
            }

            // Deserialize the value for the field
            if ("sourceVersion".equals(fieldName)) {
                // Field order does not matter; a repeated field calls its setter again with the
                // later value, and absent fields keep what the constructor gave them.
                obj.setSourceVersion(SimpleDeserializers.deserializeString(jsonParser));
            } else if ("deviceFriendlyName".equals(fieldName)) {
                obj.setDeviceFriendlyName(SimpleDeserializers.deserializeString(jsonParser));
            } else if ("deviceSerialNumber".equals(fieldName)) {
                obj.setDeviceSerialNumber(SimpleDeserializers.deserializeString(jsonParser));
            } else if ("osVersion".equals(fieldName)) {
                obj.setOsVersion(SimpleDeserializers.deserializeString(jsonParser));
            } else if ("deviceModel".equals(fieldName)) {
                obj.setDeviceModel(SimpleDeserializers.deserializeString(jsonParser));
            } else if ("deviceClass".equals(fieldName)) {
                obj.setDeviceClass(SimpleDeserializers.deserializeString(jsonParser));
            } else if ("deviceId".equals(fieldName)) {
                obj.setDeviceId(SimpleDeserializers.deserializeString(jsonParser));
            } else if ("devicePlatform".equals(fieldName)) {
                obj.setDevicePlatform(SimpleDeserializers.deserializeString(jsonParser));
            } else if ("sourceApplicationName".equals(fieldName)) {
                obj.setSourceApplicationName(SimpleDeserializers.deserializeString(jsonParser));
            } else {
                // For an object or array value this skips to its matching end token; for a scalar
                // it does nothing, and the next nextToken moves past it.
                jsonParser.skipChildren();
            }
        }

        return obj;
    }
}
