/*
 * Writes a PostNodeRequest as one JSON object on the caller's generator. String and boolean fields
 * go through SimpleSerializers, while parents, content properties, properties and labels go to the
 * INSTANCE of their own serializer, which writes into the same generator. Field names and values
 * alternate in a fixed order, from name to status.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.PostNodeRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON serializer for {@link PostNodeRequest}
 */
public class PostNodeRequestSerializer implements JsonSerializer<PostNodeRequest> {
    /** Static singleton instance of PostNodeRequestSerializer. */
    public static final JsonSerializer<PostNodeRequest> INSTANCE =
        new PostNodeRequestSerializer();

    // Private to prevent creating new instances outside of this class,
    // use PostNodeRequestSerializer.INSTANCE instead.
    private PostNodeRequestSerializer() {
    }

    @Override
    public final void serialize(@CheckForNull PostNodeRequest value, JsonGenerator jgen)
        throws IOException {
        // A null request yields JSON null rather than an object, so the output stays valid where a
        // value is expected.
        if (value == null) {
            jgen.writeNull();
        } else {
            jgen.writeStartObject();

            jgen.writeFieldName("name");
            SimpleSerializers.serializeString(value.getName(), jgen);

            jgen.writeFieldName("description");
            SimpleSerializers.serializeString(value.getDescription(), jgen);

            jgen.writeFieldName("parents");
            // Parents become an array of id strings in list order, or null when the list is null,
            // as ObjectIdListSerializer writes them.
            ObjectIdListSerializer.INSTANCE.serialize(value.getParents(), jgen);

            jgen.writeFieldName("id");
            SimpleSerializers.serializeString(value.getId(), jgen);

            jgen.writeFieldName("contentProperties");
            ContentPropertiesSerializer.INSTANCE.serialize(value.getContentProperties(), jgen);

            jgen.writeFieldName("restricted");
            SimpleSerializers.serializeBoolean(value.isRestricted(), jgen);

            jgen.writeFieldName("properties");
            PropertiesSerializer.INSTANCE.serialize(value.getProperties(), jgen);

            jgen.writeFieldName("kind");
            SimpleSerializers.serializeString(value.getKind(), jgen);

            jgen.writeFieldName("labels");
            LabelListSerializer.INSTANCE.serialize(value.getLabels(), jgen);

            jgen.writeFieldName("status");
            SimpleSerializers.serializeString(value.getStatus(), jgen);

            // Ends the object; without this call the generator would stay inside the object, and
            // any later write would land in it.
            jgen.writeEndObject();
        }
    }
}
