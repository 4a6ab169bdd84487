/*
 * Writes a CloudDriveSubscription as JSON null for a null reference and as {} otherwise. Nothing
 * is read from the object.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.CloudDriveSubscription;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * CloudDriveSubscription has no keys of its own yet: it is written as an empty object.
 */
public class CloudDriveSubscriptionSerializer implements JsonSerializer<CloudDriveSubscription> {

    public static final JsonSerializer<CloudDriveSubscription> INSTANCE = new CloudDriveSubscriptionSerializer();

    /**
     * Private, so callers share the stateless INSTANCE.
     */
    private CloudDriveSubscriptionSerializer() {
    }

    @Override
    public void serialize(@CheckForNull final CloudDriveSubscription object, final JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            // The start and end are written back to back, which keeps the generator's nesting
            // balanced when this object sits under a field name.
            jg.writeStartObject();
            jg.writeEndObject();
        }
    }
}
