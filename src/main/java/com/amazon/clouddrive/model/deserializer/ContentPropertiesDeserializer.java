/*
 * Maps the JSON keys of a contentProperties object onto the public fields of the ContentProperties
 * that createValue supplies. The handler tests the key against each known name in turn, reads the
 * value with the matching simple reader or the map reader, and returns true. Any other key returns
 * false, which leaves it unhandled.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.extended.model.deserializer.AbstractDeserializer;
import com.amazon.clouddrive.model.ContentProperties;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Reads a node's "contentProperties" object: size, md5, contentType, extension, contentDate,
 * version and the flat "image" object. Unknown keys are skipped.
 */
public final class ContentPropertiesDeserializer extends AbstractDeserializer {

    public static final JsonDeserializer<ContentProperties> INSTANCE = new ContentPropertiesDeserializer();

    private ContentPropertiesDeserializer() {
        super(new JsonFieldDeserializer<ContentProperties>() {
            @Override
            public <U extends ContentProperties> boolean handleField(final JsonParser jp, final String field,
                    final U u) throws IOException {
                // Key names must match exactly, including case, because String.equals is used; a
                // key named Size falls through to false.
                if ("size".equals(field)) {
                    u.size = SimpleDeserializers.deserializeLong(jp);
                } else if ("md5".equals(field)) {
                    u.md5 = SimpleDeserializers.deserializeString(jp);
                } else if ("contentType".equals(field)) {
                    u.contentType = SimpleDeserializers.deserializeString(jp);
                } else if ("extension".equals(field)) {
                    u.extension = SimpleDeserializers.deserializeString(jp);
                } else if ("contentDate".equals(field)) {
                    u.contentDate = SimpleDeserializers.deserializeString(jp);
                } else if ("version".equals(field)) {
                    u.version = SimpleDeserializers.deserializeLong(jp);
                } else if ("image".equals(field)) {
                    // image is read by the shared PropertyMapDeserializer instance instead of a
                    // reader of its own.
                    u.image = PropertyMapDeserializer.INSTANCE.deserialize(jp);
                } else {
                    // Returning false marks the key as not handled by this reader.
                    return false;
                }
                return true;
            }
        });
    }

    @Override
    protected Object createValue() {
        return new ContentProperties();
    }
}
