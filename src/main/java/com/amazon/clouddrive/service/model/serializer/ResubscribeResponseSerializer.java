package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.ResubscribeResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON serializer for {@link ResubscribeResponse}
 */
public class ResubscribeResponseSerializer implements JsonSerializer<ResubscribeResponse> {
    /** Static singleton instance of ResubscribeResponseSerializer. */
    public static final JsonSerializer<ResubscribeResponse> INSTANCE =
        new ResubscribeResponseSerializer();

    // Private to prevent creating new instances outside of this class,
    // use ResubscribeResponseSerializer.INSTANCE instead.
    private ResubscribeResponseSerializer() {
    }

    /**
     * Writes a response as an object wrapping a single subscription, or a JSON null when the
     * response is null.
     */
    @Override
    public final void serialize(@CheckForNull ResubscribeResponse value, JsonGenerator jgen)
        throws IOException {
        if (value == null) {
            jgen.writeNull();
        } else {
            jgen.writeStartObject();

            jgen.writeFieldName("subscription");
            // The subscription is written inline under its field name by its own serializer.
            CloudDriveSubscriptionSerializer.INSTANCE.serialize(value.getSubscription(), jgen);

            jgen.writeEndObject();
        }
    }
}
