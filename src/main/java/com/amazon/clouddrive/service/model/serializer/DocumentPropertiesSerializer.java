/*
 * Writes DocumentProperties as a JSON object with title, authors and documentVersion keys, or as
 * JSON null for a null argument. The two strings go through SimpleSerializers. The author list is
 * written as a nested value by AuthorListSerializer into the same generator.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.DocumentProperties;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * Serializes {@link DocumentProperties} model objects into JSON.
 */

public class DocumentPropertiesSerializer implements JsonSerializer<DocumentProperties> {

    public static final JsonSerializer<DocumentProperties> INSTANCE = new DocumentPropertiesSerializer();

    private DocumentPropertiesSerializer() {
    }

    @Override
    public final void serialize(@CheckForNull DocumentProperties object, JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            jg.writeFieldName("title");
            SimpleSerializers.serializeString(object.getTitle(), jg);
            jg.writeFieldName("authors");
            // The authors value sits between the two strings, so its serializer must close
            // whatever it opens before documentVersion is named.
            AuthorListSerializer.INSTANCE.serialize(object.getAuthors(), jg);
            jg.writeFieldName("documentVersion");
            SimpleSerializers.serializeString(object.getDocumentVersion(), jg);
            jg.writeEndObject();
        }
    }
}
