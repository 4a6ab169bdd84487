/*
 * Writes an EditableNodeInfo as one JSON object of fourteen keys, or as JSON null when the node is
 * null. The plain strings and the restricted flag go through SimpleSerializers. The values of
 * parentMap, parents, contentProperties, properties, settings, labels, transforms and
 * collectionProperties are each written by the INSTANCE of a matching serializer class, nested
 * under their key in the same generator. Keys come out in call order, starting with name and
 * ending with collectionProperties.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.EditableNodeInfo;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * Serializes {@link EditableNodeInfo} model objects into JSON.
 */

public class EditableNodeInfoSerializer implements JsonSerializer<EditableNodeInfo> {

    public static final JsonSerializer<EditableNodeInfo> INSTANCE = new EditableNodeInfoSerializer();

    private EditableNodeInfoSerializer() {
    }

    @Override
    public final void serialize(@CheckForNull EditableNodeInfo object, JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            jg.writeStartObject();
            jg.writeFieldName("name");
            SimpleSerializers.serializeString(object.getName(), jg);
            jg.writeFieldName("description");
            SimpleSerializers.serializeString(object.getDescription(), jg);
            // Both parentMap and parents are written on every call; neither one is skipped when
            // the other is set.
            jg.writeFieldName("parentMap");
            KindObjectIdListMapSerializer.INSTANCE.serialize(object.getParentMap(), jg);
            jg.writeFieldName("parents");
            ObjectIdListSerializer.INSTANCE.serialize(object.getParents(), jg);
            jg.writeFieldName("id");
            SimpleSerializers.serializeString(object.getId(), jg);
            jg.writeFieldName("contentProperties");
            ContentPropertiesSerializer.INSTANCE.serialize(object.getContentProperties(), jg);
            jg.writeFieldName("restricted");
            SimpleSerializers.serializeBoolean(object.isRestricted(), jg);
            jg.writeFieldName("properties");
            PropertiesSerializer.INSTANCE.serialize(object.getProperties(), jg);
            jg.writeFieldName("settings");
            SettingsSerializer.INSTANCE.serialize(object.getSettings(), jg);
            jg.writeFieldName("kind");
            SimpleSerializers.serializeString(object.getKind(), jg);
            jg.writeFieldName("labels");
            LabelListSerializer.INSTANCE.serialize(object.getLabels(), jg);
            jg.writeFieldName("status");
            SimpleSerializers.serializeString(object.getStatus(), jg);
            jg.writeFieldName("transforms");
            TransformListSerializer.INSTANCE.serialize(object.getTransforms(), jg);
            jg.writeFieldName("collectionProperties");
            CollectionPropertiesSerializer.INSTANCE.serialize(object.getCollectionProperties(), jg);
            // This close balances writeStartObject, so each nested serializer above must leave the
            // generator at this object's level for the two to match.
            jg.writeEndObject();
        }
    }
}
