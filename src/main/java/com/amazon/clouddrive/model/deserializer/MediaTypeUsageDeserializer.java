/*
 * Turns a JSON object into a MediaTypeUsage through the base class. createValue supplies the empty
 * object, and the handler writes each of the two recognised keys into it and returns false for the
 * rest.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.extended.model.deserializer.AbstractDeserializer;
import com.amazon.clouddrive.model.MediaTypeUsage;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Reads {"lastUploadedTime", "count"}. Unknown keys are skipped.
 */
public final class MediaTypeUsageDeserializer extends AbstractDeserializer {

    public static final JsonDeserializer<MediaTypeUsage> INSTANCE = new MediaTypeUsageDeserializer();

    private MediaTypeUsageDeserializer() {
        super(new JsonFieldDeserializer<MediaTypeUsage>() {
            @Override
            public <U extends MediaTypeUsage> boolean handleField(final JsonParser jp, final String field,
                    final U u) throws IOException {
                if ("lastUploadedTime".equals(field)) {
                    // The time is kept as the text sent. A number or boolean token is also taken
                    // as its text, and null stays null.
                    u.lastUploadedTime = SimpleDeserializers.deserializeString(jp);
                } else if ("count".equals(field)) {
                    final Long count = SimpleDeserializers.deserializeLong(jp);
                    // Null becomes 0. For example, {"count": null} gives count 0, while {"count":
                    // "7"} gives 7.
                    u.count = count == null ? 0L : count.longValue();
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    protected Object createValue() {
        return new MediaTypeUsage();
    }
}
