/*
 * Writes a PendingPlan as a JSON object with planId, endDate and startDate in that order, each a
 * string written through SimpleSerializers. The shared INSTANCE keeps no state and writes into
 * whatever generator the caller passes.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.PendingPlan;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON serializer for {@link PendingPlan}
 */
public class PendingPlanSerializer implements JsonSerializer<PendingPlan> {
    /** Static singleton instance of PendingPlanSerializer. */
    public static final JsonSerializer<PendingPlan> INSTANCE =
        new PendingPlanSerializer();

    // Private to prevent creating new instances outside of this class,
    // use PendingPlanSerializer.INSTANCE instead.
    private PendingPlanSerializer() {
    }

    @Override
    public final void serialize(@CheckForNull PendingPlan value, JsonGenerator jgen)
        throws IOException {
        // A null plan is written as JSON null, not as an empty object, so the slot after a
        // caller's field name still holds a value.
        if (value == null) {
            jgen.writeNull();
        } else {
            jgen.writeStartObject();

            jgen.writeFieldName("planId");
            SimpleSerializers.serializeString(value.getPlanId(), jgen);

            jgen.writeFieldName("endDate");
            SimpleSerializers.serializeString(value.getEndDate(), jgen);

            jgen.writeFieldName("startDate");
            SimpleSerializers.serializeString(value.getStartDate(), jgen);

            jgen.writeEndObject();
        }
    }
}
