/*
 * Reads a JSON object into a SourceInfoResponse: sourceId as a string and device as a Device built
 * by readDevice, which keeps only deviceId. The main method throws on a non-object or a non-key
 * token, while readDevice returns null for any non-object value. Both end with the parser on their
 * object's closing brace, which the main loop relies on before reading the next key.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.Device;
import com.amazon.clouddrive.service.model.SourceInfoResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class SourceInfoResponseDeserializer implements JsonDeserializer<SourceInfoResponse> {

    public static final JsonDeserializer<SourceInfoResponse> INSTANCE = new SourceInfoResponseDeserializer();

    private SourceInfoResponseDeserializer() {
    }

    @CheckForNull
    @Override
    public SourceInfoResponse deserialize(final JsonParser parser) throws IOException {
        final JsonToken token = parser.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        } else if (token != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        final SourceInfoResponse value = new SourceInfoResponse();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                throw new JsonParseException("Expected field name, got " + parser.getCurrentToken(),
                        parser.getTokenLocation());
            }
            final String name = parser.getCurrentName();
            if (parser.nextToken() == null) {
                throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
            }
            if ("sourceId".equals(name)) {
                value.setSourceId(SimpleDeserializers.deserializeString(parser));
            } else if ("device".equals(name)) {
                value.setDevice(readDevice(parser));
            } else {
                parser.skipChildren();
            }
        }
        return value;
    }

    /**
     * Called with the parser on device's value. An array is skipped to its end and a scalar,
     * including JSON null, is left for the caller's nextToken, each giving null; so "device": "x"
     * yields a null device rather than an error.
     */
    private static Device readDevice(final JsonParser parser) throws IOException {
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            parser.skipChildren();
            return null;
        }
        final Device device = new Device();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            final String name = parser.getCurrentName();
            // Moves from the key to its value, so the skip below sees the value and passes nested
            // objects whole.
            parser.nextToken();
            if ("deviceId".equals(name)) {
                device.setDeviceId(SimpleDeserializers.deserializeString(parser));
            } else {
                parser.skipChildren();
            }
        }
        return device;
    }
}
