/*
 * Writes a list of drive subscriptions as a JSON array, each element written by the
 * single-subscription serializer in the list's iteration order; a null list becomes JSON null and
 * an empty one becomes [].
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.CloudDriveSubscription;

import java.io.IOException;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

public class SubscriptionsListSerializer implements JsonSerializer<List<CloudDriveSubscription>> {

    /**
     * Stateless shared instance, reached only through this field because the constructor is
     * private.
     */
    public static final JsonSerializer<List<CloudDriveSubscription>> INSTANCE = new SubscriptionsListSerializer();

    private SubscriptionsListSerializer() {
    }

    @Override
    public void serialize(@CheckForNull List<CloudDriveSubscription> o, JsonGenerator g) throws IOException {
        if (o == null) {
            g.writeNull();
        } else {
            g.writeStartArray();
            for (CloudDriveSubscription v : o) {
                CloudDriveSubscriptionSerializer.INSTANCE.serialize(v, g);
            }
            g.writeEndArray();
        }
    }
}
