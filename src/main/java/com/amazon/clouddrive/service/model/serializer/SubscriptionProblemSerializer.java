/*
 * Writes a SubscriptionProblem as {}, or as JSON null for a null reference. Nothing is read from
 * the object.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.SubscriptionProblem;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * SubscriptionProblem has no keys of its own yet: it is written as an empty object.
 */
public class SubscriptionProblemSerializer implements JsonSerializer<SubscriptionProblem> {

    /**
     * Pairs with SubscriptionProblemDeserializer, which reads any such object back as an empty
     * SubscriptionProblem, so a round trip keeps only whether the value was null.
     */
    public static final JsonSerializer<SubscriptionProblem> INSTANCE = new SubscriptionProblemSerializer();

    private SubscriptionProblemSerializer() {
    }

    @Override
    public void serialize(@CheckForNull final SubscriptionProblem object, final JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            jg.writeEndObject();
        }
    }
}
