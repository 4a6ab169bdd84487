/*
 * Reads a JSON object with string keys into a HashMap, and MediaTypeUploadStatusDeserializer reads
 * each value. A JSON null gives null, and any other starting token is a parse error. The parser
 * must already be on the value's first token, and this method leaves it on the closing brace, so
 * the caller advances from there.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.MediaTypeUploadStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class MediaTypeUploadStatusMapDeserializer implements JsonDeserializer<Map<String, MediaTypeUploadStatus>> {
    
    /**
     * This is a shared instance: the class holds no fields, so one object serves every caller, and
     * the private constructor stops others being made.
     */
    public static final JsonDeserializer<Map<String, MediaTypeUploadStatus>> INSTANCE =
            new MediaTypeUploadStatusMapDeserializer();
    
    private MediaTypeUploadStatusMapDeserializer() {
        // hide constructor
    }
    
    @Override
    @CheckForNull
    public Map<String, MediaTypeUploadStatus> deserialize(JsonParser parser) throws IOException {
        JsonToken token = parser.getCurrentToken();
        Map<String, MediaTypeUploadStatus> result;
        if (token == JsonToken.VALUE_NULL) {
            result = null;
        } else if (token == JsonToken.START_OBJECT) {
            result = new HashMap<String, MediaTypeUploadStatus>();
            // Each pass moves to the next key, so an empty object {} ends on the first advance and
            // returns an empty map rather than null.
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + token, parser.getTokenLocation());
                }
                String name = parser.getCurrentName();
                // A null token means the input ended right after a key. Otherwise the parser now
                // sits on the value, which is where the element deserializer expects to start. A
                // repeated key overwrites the earlier entry, so for {"a":x,"a":y} the map keeps
                // what y produced.
                if (parser.nextToken() != null) {
                    result.put(name,
                            MediaTypeUploadStatusDeserializer.INSTANCE.deserialize(parser));
                } else {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
            }
        } else {
            throw new JsonParseException("Expected start of map, got " + token, parser.getTokenLocation());
        }
        return result;
    }
}
