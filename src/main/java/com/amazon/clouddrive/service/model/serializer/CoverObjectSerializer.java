package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.CoverObject;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * CoverObject has no keys of its own yet: it is written as an empty object.
 */
public class CoverObjectSerializer implements JsonSerializer<CoverObject> {

    public static final JsonSerializer<CoverObject> INSTANCE = new CoverObjectSerializer();

    private CoverObjectSerializer() {
    }

    @Override
    public void serialize(@CheckForNull final CoverObject object, final JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            jg.writeEndObject();
        }
    }
}
