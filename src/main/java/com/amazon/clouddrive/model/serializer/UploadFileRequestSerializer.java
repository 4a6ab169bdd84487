/*
 * Writes the JSON metadata for an upload request. Name and kind are always written, parents only
 * when the list is non-null, and a nested contentProperties object only when at least one of its
 * two values is set. A null request gives JSON null.
 */
package com.amazon.clouddrive.model.serializer;

import com.amazon.clouddrive.model.UploadFileRequest;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * Writes the metadata part of an upload: {"name", "kind", "parents": [ids]}, and, when set, "contentProperties": {"md5", "contentDate"}. The stream is not part of it.
 */
public final class UploadFileRequestSerializer implements JsonSerializer<UploadFileRequest> {

    public static final JsonSerializer<UploadFileRequest> INSTANCE = new UploadFileRequestSerializer();

    private UploadFileRequestSerializer() { }

    @Override
    public void serialize(final UploadFileRequest value, final JsonGenerator jgen) throws IOException {
        if (value == null) {
            jgen.writeNull();
            return;
        }
        jgen.writeStartObject();
        jgen.writeFieldName("name");
        SimpleSerializers.serializeString(value.mName, jgen);
        jgen.writeFieldName("kind");
        SimpleSerializers.serializeString(value.mKind, jgen);
        // Unlike the create request, a null parent list omits the key entirely instead of writing
        // "parents": null.
        if (value.mParents != null) {
            jgen.writeFieldName("parents");
            SimpleSerializers.serializeStringList(value.mParents, jgen);
        }
        // The nested object is opened only if it will have content. With only mMd5 set, the output
        // is "contentProperties": {"md5": ...}; with neither set, the key is absent and never {}.
        if (value.mMd5 != null || value.mContentDate != null) {
            jgen.writeFieldName("contentProperties");
            jgen.writeStartObject();
            if (value.mMd5 != null) {
                jgen.writeFieldName("md5");
                SimpleSerializers.serializeString(value.mMd5, jgen);
            }
            if (value.mContentDate != null) {
                jgen.writeFieldName("contentDate");
                SimpleSerializers.serializeString(value.mContentDate, jgen);
            }
            // This closes the nested object before the outer one; the two writeEndObject calls
            // must stay in this order for the generator to accept them.
            jgen.writeEndObject();
        }
        jgen.writeEndObject();
    }
}
