/*
 * Writes a list of subscription problems as a JSON array, handing each element to the
 * single-problem serializer in iteration order; a null list yields JSON null and an empty list
 * yields an empty array.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.SubscriptionProblem;

import java.io.IOException;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

public class SubscriptionProblemListSerializer implements JsonSerializer<List<SubscriptionProblem>> {
    public static final JsonSerializer<List<SubscriptionProblem>> INSTANCE = new SubscriptionProblemListSerializer();

    private SubscriptionProblemListSerializer() {
    }

    @Override
    public void serialize(@CheckForNull List<SubscriptionProblem> o, JsonGenerator g) throws IOException {
        if (o == null) {
            g.writeNull();
        } else {
            g.writeStartArray();
            for (SubscriptionProblem v : o) {
                SubscriptionProblemSerializer.INSTANCE.serialize(v, g);
            }
            g.writeEndArray();
        }
    }
}
