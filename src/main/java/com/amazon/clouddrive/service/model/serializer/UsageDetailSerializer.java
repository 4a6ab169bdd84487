/*
 * Writes a usage detail as a JSON object with numeric "bytes" and "count" fields, or JSON null for
 * a null detail; the usage-summary serializer uses it for both of its entries.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.UsageDetail;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

public class UsageDetailSerializer implements JsonSerializer<UsageDetail> {

    public static final JsonSerializer<UsageDetail> INSTANCE = new UsageDetailSerializer();

    private UsageDetailSerializer() {
    }

    @Override
    public final void serialize(@CheckForNull UsageDetail o, JsonGenerator g) throws IOException {
        if (o == null) {
            g.writeNull();
        } else {
            g.writeStartObject();
            g.writeFieldName("bytes");
            // Both values go through the primitive long helper, so they always come out as JSON
            // numbers and never as null.
            SimpleSerializers.serializePrimitiveLong(o.getBytes(), g);
            g.writeFieldName("count");
            SimpleSerializers.serializePrimitiveLong(o.getCount(), g);
            g.writeEndObject();
        }
    }

}
