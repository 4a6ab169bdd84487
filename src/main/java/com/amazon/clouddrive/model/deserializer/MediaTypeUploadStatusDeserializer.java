/*
 * Turns a JSON object into a MediaTypeUploadStatus. The base class gets a field handler that fills
 * the object createValue makes, one recognised key at a time. Returning false hands any other key
 * back to the base class.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.extended.model.deserializer.AbstractDeserializer;
import com.amazon.clouddrive.model.MediaTypeUploadStatus;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Reads {"uploadQueueSize", "isAutoSaveActive", "backlogSize"}. Unknown keys are skipped.
 */
public final class MediaTypeUploadStatusDeserializer extends AbstractDeserializer {

    public static final JsonDeserializer<MediaTypeUploadStatus> INSTANCE = new MediaTypeUploadStatusDeserializer();

    private MediaTypeUploadStatusDeserializer() {
        super(new JsonFieldDeserializer<MediaTypeUploadStatus>() {
            @Override
            public <U extends MediaTypeUploadStatus> boolean handleField(final JsonParser jp, final String field,
                    final U u) throws IOException {
                if ("uploadQueueSize".equals(field)) {
                    final Long size = SimpleDeserializers.deserializeLong(jp);
                    // A JSON null size is stored as 0, so the field never holds a missing value. A
                    // quoted number such as "12" is also accepted by deserializeLong.
                    u.uploadQueueSize = size == null ? 0L : size.longValue();
                } else if ("isAutoSaveActive".equals(field)) {
                    // Boolean.TRUE.equals turns null into false. Only true, or the string "true"
                    // in any case after trimming, gives true; JSON null and any other string give
                    // false.
                    u.isAutoSaveActive = Boolean.TRUE.equals(SimpleDeserializers.deserializeBoolean(jp));
                } else if ("backlogSize".equals(field)) {
                    final Long size = SimpleDeserializers.deserializeLong(jp);
                    u.backlogSize = size == null ? 0L : size.longValue();
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    protected Object createValue() {
        return new MediaTypeUploadStatus();
    }
}
