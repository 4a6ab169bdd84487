/*
 * Fills a GetUploadFileProgressResponse from the upload-progress JSON through one field handler,
 * on the object that createValue supplies. A null flag becomes false and a null byte count becomes
 * 0, while the three string keys keep whatever string or null the JSON gives.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.extended.model.deserializer.AbstractDeserializer;
import com.amazon.clouddrive.model.GetUploadFileProgressResponse;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Reads {"progressAvailable", "resumeState", "nodeId", "bytesReceived", "expectedMd5"}. Unknown keys are skipped.
 */
public final class GetUploadFileProgressResponseDeserializer extends AbstractDeserializer {

    public static final JsonDeserializer<GetUploadFileProgressResponse> INSTANCE = new GetUploadFileProgressResponseDeserializer();

    private GetUploadFileProgressResponseDeserializer() {
        super(new JsonFieldDeserializer<GetUploadFileProgressResponse>() {
            @Override
            public <U extends GetUploadFileProgressResponse> boolean handleField(final JsonParser jp, final String field,
                    final U u) throws IOException {
                if ("progressAvailable".equals(field)) {
                    // TRUE.equals treats null and false alike, so only a JSON true sets the flag.
                    u.progressAvailable = Boolean.TRUE.equals(SimpleDeserializers.deserializeBoolean(jp));
                } else if ("resumeState".equals(field)) {
                    u.resumeState = SimpleDeserializers.deserializeString(jp);
                } else if ("nodeId".equals(field)) {
                    u.nodeId = SimpleDeserializers.deserializeString(jp);
                } else if ("bytesReceived".equals(field)) {
                    final Long received = SimpleDeserializers.deserializeLong(jp);
                    // A null count becomes 0: {"bytesReceived": null} reads the same as no bytes
                    // received.
                    u.bytesReceived = received == null ? 0L : received.longValue();
                } else if ("expectedMd5".equals(field)) {
                    // expectedMd5 is kept as the raw string; nothing here checks it against local
                    // data.
                    u.expectedMd5 = SimpleDeserializers.deserializeString(jp);
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    protected Object createValue() {
        return new GetUploadFileProgressResponse();
    }
}
