/*
 * Writes ContentProperties as one JSON object with nine keys, or as JSON null when given null. The
 * flat string and long values are written through SimpleSerializers. The document, video and image
 * sub-objects are written by the INSTANCE of their own serializers into the same generator, which
 * nests them as child values under their keys. Keys appear in the output in the order of the calls
 * below, not alphabetically.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.ContentProperties;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * Serializes {@link ContentProperties} model objects into JSON.
 */

public class ContentPropertiesSerializer implements JsonSerializer<ContentProperties> {

    public static final JsonSerializer<ContentProperties> INSTANCE = new ContentPropertiesSerializer();

    private ContentPropertiesSerializer() {
    }

    @Override
    public final void serialize(@CheckForNull ContentProperties object, JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            jg.writeFieldName("contentType");
            SimpleSerializers.serializeString(object.getContentType(), jg);
            jg.writeFieldName("extension");
            SimpleSerializers.serializeString(object.getExtension(), jg);
            jg.writeFieldName("md5");
            SimpleSerializers.serializeString(object.getMd5(), jg);
            // Each nested serializer must leave the generator back in this object's context,
            // because the next writeFieldName depends on it.
            jg.writeFieldName("document");
            DocumentPropertiesSerializer.INSTANCE.serialize(object.getDocument(), jg);
            jg.writeFieldName("video");
            VideoPropertiesSerializer.INSTANCE.serialize(object.getVideo(), jg);
            jg.writeFieldName("contentDate");
            SimpleSerializers.serializeString(object.getContentDate(), jg);
            jg.writeFieldName("size");
            SimpleSerializers.serializeLong(object.getSize(), jg);
            jg.writeFieldName("version");
            SimpleSerializers.serializeLong(object.getVersion(), jg);
            jg.writeFieldName("image");
            ImagePropertiesSerializer.INSTANCE.serialize(object.getImage(), jg);
            jg.writeEndObject();
        }
    }
}
