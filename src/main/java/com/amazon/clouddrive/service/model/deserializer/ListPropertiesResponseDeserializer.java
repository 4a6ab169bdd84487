/*
 * Reads a JSON object into a ListPropertiesResponse: data goes through PropertyMapDeserializer and
 * count is read as a long, with other keys skipped. The keys may come in any order, and a key that
 * appears twice is read twice, the later read reaching the setter last.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.ListPropertiesResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class ListPropertiesResponseDeserializer implements JsonDeserializer<ListPropertiesResponse> {

    public static final JsonDeserializer<ListPropertiesResponse> INSTANCE = new ListPropertiesResponseDeserializer();

    private ListPropertiesResponseDeserializer() {
    }

    @CheckForNull
    @Override
    public ListPropertiesResponse deserialize(final JsonParser parser) throws IOException {
        final JsonToken token = parser.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        } else if (token != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        final ListPropertiesResponse value = new ListPropertiesResponse();
        // Runs until the closing brace of this object; the nested object under data is consumed by
        // its own reader, so this loop sees only its own keys.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                throw new JsonParseException("Expected field name, got " + parser.getCurrentToken(),
                        parser.getTokenLocation());
            }
            final String name = parser.getCurrentName();
            if (parser.nextToken() == null) {
                throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
            }
            if ("data".equals(name)) {
                value.setData(PropertyMapDeserializer.INSTANCE.deserialize(parser));
            } else if ("count".equals(name)) {
                // A null result from the Long reader is set as 0, so a null count and a zero count
                // reach the setter alike.
                value.setCount(SimpleDeserializers.deserializePrimitiveLong(parser));
            } else {
                parser.skipChildren();
            }
        }
        return value;
    }
}
