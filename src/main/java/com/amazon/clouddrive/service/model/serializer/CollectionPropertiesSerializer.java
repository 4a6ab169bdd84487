package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.model.CollectionProperties;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * The collection properties have no keys of their own yet: they are written as an empty object.
 */
public class CollectionPropertiesSerializer implements JsonSerializer<CollectionProperties> {

    public static final JsonSerializer<CollectionProperties> INSTANCE = new CollectionPropertiesSerializer();

    private CollectionPropertiesSerializer() {
    }

    @Override
    public void serialize(@CheckForNull final CollectionProperties object, final JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            jg.writeEndObject();
        }
    }
}
