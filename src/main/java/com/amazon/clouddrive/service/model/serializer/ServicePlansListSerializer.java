package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.ServicePlan;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON serializer for {@link ServicePlan} list.
 */
class ServicePlansListSerializer implements JsonSerializer<List<ServicePlan>> {
    /**
     * Holds no state, so this one instance serves every call.
     */
    public static final JsonSerializer<List<ServicePlan>> INSTANCE =
        new ServicePlansListSerializer();

    // Private to prevent creating new instances outside of this class,
    // use ServicePlansListSerializer.INSTANCE instead.
    private ServicePlansListSerializer() {
    }

    /**
     * Writes the plans as a JSON array in list order, or a JSON null for a null list. An empty
     * list gives [].
     */
    @Override
    public void serialize(List<ServicePlan> values, JsonGenerator jgen)
        throws IOException {
        if (values == null) {
            jgen.writeNull();
        } else {
            jgen.writeStartArray();
            for (ServicePlan item : values) {
                ServicePlanSerializer.INSTANCE.serialize(item, jgen);
            }
            jgen.writeEndArray();
        }
    }
}
