/*
 * Writes a usage summary as a JSON object with "billable" and "total" entries, each a nested
 * bytes-and-count object written by the detail serializer; a null summary becomes JSON null.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.UsageSummary;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

public class UsageSummarySerializer implements JsonSerializer<UsageSummary> {

    public static final JsonSerializer<UsageSummary> INSTANCE = new UsageSummarySerializer();

    private UsageSummarySerializer() {
    }

    @Override
    public final void serialize(@CheckForNull UsageSummary o, JsonGenerator g) throws IOException {
        if (o == null) {
            g.writeNull();
        } else {
            g.writeStartObject();
            g.writeFieldName("billable");
            // A null billable or total detail is written as null under its key rather than left
            // out, because the detail serializer handles null itself.
            UsageDetailSerializer.INSTANCE.serialize(o.getBillable(), g);
            g.writeFieldName("total");
            UsageDetailSerializer.INSTANCE.serialize(o.getTotal(), g);
            g.writeEndObject();
        }
    }

}
