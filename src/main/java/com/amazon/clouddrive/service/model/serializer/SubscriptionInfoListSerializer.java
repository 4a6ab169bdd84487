/*
 * Writes a list of subscription infos as a JSON array, each element through the single-item
 * serializer in the list's iteration order; a null list becomes JSON null and an empty list
 * becomes [].
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.SubscriptionInfo;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;

class SubscriptionInfoListSerializer implements JsonSerializer<List<SubscriptionInfo>> {
    public static final JsonSerializer<List<SubscriptionInfo>> INSTANCE = new SubscriptionInfoListSerializer();

    private SubscriptionInfoListSerializer() {
    }

    @Override
    public void serialize(List<SubscriptionInfo> o, JsonGenerator g) throws IOException {
        if (o == null) {
            g.writeNull();
        } else {
            g.writeStartArray();
            for (SubscriptionInfo v : o) {
                // A null element is written as a null array entry by the delegate, not skipped, so
                // the array length matches the list size.
                SubscriptionInfoSerializer.INSTANCE.serialize(v, g);
            }
            g.writeEndArray();
        }
    }
}
