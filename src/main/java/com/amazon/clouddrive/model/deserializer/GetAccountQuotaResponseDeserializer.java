/*
 * Fills a GetAccountQuotaResponse from the quota JSON object one key at a time through the field
 * handler; createValue supplies the object being filled. The two numbers are stored as primitive
 * values, so a JSON null turns into 0 instead of being kept.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.extended.model.deserializer.AbstractDeserializer;
import com.amazon.clouddrive.model.GetAccountQuotaResponse;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Reads {"quota", "available", "lastCalculated"}. Unknown keys are skipped.
 */
public final class GetAccountQuotaResponseDeserializer extends AbstractDeserializer {

    public static final JsonDeserializer<GetAccountQuotaResponse> INSTANCE = new GetAccountQuotaResponseDeserializer();

    private GetAccountQuotaResponseDeserializer() {
        super(new JsonFieldDeserializer<GetAccountQuotaResponse>() {
            @Override
            public <U extends GetAccountQuotaResponse> boolean handleField(final JsonParser jp, final String field,
                    final U u) throws IOException {
                if ("quota".equals(field)) {
                    final Long quota = SimpleDeserializers.deserializeLong(jp);
                    // For example, {"quota": null} sets quota to 0, the same as a real zero, so
                    // the two cannot be told apart afterwards.
                    u.quota = quota == null ? 0L : quota.longValue();
                } else if ("available".equals(field)) {
                    final Long available = SimpleDeserializers.deserializeLong(jp);
                    u.available = available == null ? 0L : available.longValue();
                } else if ("lastCalculated".equals(field)) {
                    // lastCalculated stays the raw string from the JSON; it is not parsed as a
                    // date here.
                    u.lastCalculated = SimpleDeserializers.deserializeString(jp);
                } else {
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    protected Object createValue() {
        return new GetAccountQuotaResponse();
    }
}
