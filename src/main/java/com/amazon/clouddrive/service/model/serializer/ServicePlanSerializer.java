package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.ServicePlan;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * ServicePlan has no keys of its own yet: it is written as an empty object.
 */
public class ServicePlanSerializer implements JsonSerializer<ServicePlan> {

    public static final JsonSerializer<ServicePlan> INSTANCE = new ServicePlanSerializer();

    private ServicePlanSerializer() {
    }

    @Override
    public void serialize(@CheckForNull final ServicePlan object, final JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            jg.writeEndObject();
        }
    }
}
