/*
 * Reads a JSON object into a MediaTypeUploadStatus, taking uploadQueueSize and backlogSize as
 * longs and isAutoSaveActive as a boolean. All three go through the primitive readers, so a null
 * result from the boxed reader arrives as 0 or false rather than being left unset; a key that is
 * absent leaves its setter uncalled.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.MediaTypeUploadStatus;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class MediaTypeUploadStatusDeserializer implements JsonDeserializer<MediaTypeUploadStatus> {

    public static final JsonDeserializer<MediaTypeUploadStatus> INSTANCE = new MediaTypeUploadStatusDeserializer();

    private MediaTypeUploadStatusDeserializer() {
    }

    @CheckForNull
    @Override
    public MediaTypeUploadStatus deserialize(final JsonParser parser) throws IOException {
        final JsonToken token = parser.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        } else if (token != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        // A fresh object per call, filled only through setters as keys are met.
        final MediaTypeUploadStatus value = new MediaTypeUploadStatus();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                throw new JsonParseException("Expected field name, got " + parser.getCurrentToken(),
                        parser.getTokenLocation());
            }
            final String name = parser.getCurrentName();
            if (parser.nextToken() == null) {
                throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
            }
            // Name matching is exact and case sensitive: "UploadQueueSize" falls through to the
            // skip branch.
            if ("uploadQueueSize".equals(name)) {
                value.setUploadQueueSize(SimpleDeserializers.deserializePrimitiveLong(parser));
            } else if ("backlogSize".equals(name)) {
                value.setBacklogSize(SimpleDeserializers.deserializePrimitiveLong(parser));
            } else if ("isAutoSaveActive".equals(name)) {
                // A null result from the Boolean reader gives false, the same as false itself;
                // only a true result gives true.
                value.setIsAutoSaveActive(SimpleDeserializers.deserializePrimitiveBoolean(parser));
            } else {
                parser.skipChildren();
            }
        }
        return value;
    }
}
