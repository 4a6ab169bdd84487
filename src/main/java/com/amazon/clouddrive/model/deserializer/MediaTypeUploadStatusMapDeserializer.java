package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.model.MediaTypeUploadStatus;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/** Provides a deserializer for fields that hold a map of String to {@link MediaTypeUploadStatus}. */
public final class MediaTypeUploadStatusMapDeserializer implements
        JsonDeserializer<Map<String, MediaTypeUploadStatus>> {

    /** Deserializer for {@link Map Map&lt;String, MediaTypeUploadStatus&gt;}. */
    public static final JsonDeserializer<Map<String, MediaTypeUploadStatus>>
            INSTANCE = new MediaTypeUploadStatusMapDeserializer();

    private MediaTypeUploadStatusMapDeserializer() { }

    @Override
    public Map<String, MediaTypeUploadStatus> deserialize(JsonParser parser) throws IOException {
        // The parser must already sit on the value; JSON null gives null rather than an empty map.
        JsonToken token = parser.getCurrentToken();
        final Map<String, MediaTypeUploadStatus> map;

        if (token == JsonToken.VALUE_NULL) {
            // json null value
            map = null;
        } else if (token == JsonToken.START_OBJECT) {
            // we have an actual map to parse
            map = new HashMap<String, MediaTypeUploadStatus>();

            // each entry in the map has field name and value. We should loop through the fields.
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                // Inside an object each step must first land on a key; anything else means
                // malformed input.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + token, parser.getTokenLocation());
                }

                // get field name
                String name = parser.getCurrentName();

                // get the value
                if (parser.nextToken() == null) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                // The parser now sits on the value's first token; the value deserializer must end
                // on its last token so the loop next finds a key or END_OBJECT. A repeated key
                // keeps only its last value.
                MediaTypeUploadStatus value = MediaTypeUploadStatusDeserializer.INSTANCE.deserialize(parser);

                // store name-value pair
                map.put(name, value);
            }
        } else {
            // some unknown value was present
            throw new JsonParseException("Expected start of map, got " + token, parser.getTokenLocation());
        }

        return map;
    }
}
