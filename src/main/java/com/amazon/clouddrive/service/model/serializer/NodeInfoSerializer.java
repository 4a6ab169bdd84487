/*
 * Turns a NodeInfo into one JSON object on a Jackson JsonGenerator by writing a fixed sequence of
 * field names, each followed at once by its value. Scalar fields go through SimpleSerializers.
 * Nested values such as assets, parents, content properties, labels and transforms go to the
 * shared INSTANCE of their own serializer, which writes into the same generator at its current
 * position. The class keeps no state, so the generator passed in carries all progress, and the
 * caller must have it where a value is expected.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.NodeInfo;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON serializer for {@link NodeInfo}
 */
public class NodeInfoSerializer implements JsonSerializer<NodeInfo> {
    /** Static singleton instance of NodeInfoSerializer. */
    public static final JsonSerializer<NodeInfo> INSTANCE =
        new NodeInfoSerializer();

    // Private to prevent creating new instances outside of this class,
    // use NodeInfoSerializer.INSTANCE instead.
    private NodeInfoSerializer() {
    }

    /**
     * A null node becomes JSON null rather than an empty object, so a caller that has just written
     * a field name for this node still gets a legal value.
     */
    @Override
    public final void serialize(@CheckForNull NodeInfo value, JsonGenerator jgen)
        throws IOException {
        if (value == null) {
            jgen.writeNull();
        } else {
            jgen.writeStartObject();

            jgen.writeFieldName("version");
            // Each writeFieldName must be followed by one value before the next field name or the
            // end of the object, because the Jackson generator rejects two field names in a row;
            // this holds for every pair below.
            SimpleSerializers.serializePrimitiveLong(value.getVersion(), jgen);

            jgen.writeFieldName("eTagResponse");
            SimpleSerializers.serializeString(value.getETagResponse(), jgen);

            jgen.writeFieldName("assets");
            AssetsSerializer.INSTANCE.serialize(value.getAssets(), jgen);

            jgen.writeFieldName("isShared");
            SimpleSerializers.serializeBoolean(value.isShared(), jgen);

            jgen.writeFieldName("isRoot");
            SimpleSerializers.serializeBoolean(value.isRoot(), jgen);

            jgen.writeFieldName("eTagRequest");
            SimpleSerializers.serializeString(value.getETagRequest(), jgen);

            jgen.writeFieldName("exclusivelyTrashed");
            SimpleSerializers.serializeBoolean(value.isExclusivelyTrashed(), jgen);

            jgen.writeFieldName("createdDate");
            SimpleSerializers.serializeString(value.getCreatedDate(), jgen);

            jgen.writeFieldName("recursivelyTrashed");
            SimpleSerializers.serializeBoolean(value.isRecursivelyTrashed(), jgen);

            jgen.writeFieldName("modifiedDate");
            SimpleSerializers.serializeString(value.getModifiedDate(), jgen);

            jgen.writeFieldName("createdBy");
            SimpleSerializers.serializeString(value.getCreatedBy(), jgen);

            jgen.writeFieldName("tempLink");
            SimpleSerializers.serializeString(value.getTempLink(), jgen);

            jgen.writeFieldName("name");
            SimpleSerializers.serializeString(value.getName(), jgen);

            jgen.writeFieldName("description");
            SimpleSerializers.serializeString(value.getDescription(), jgen);

            jgen.writeFieldName("parentMap");
            KindObjectIdListMapSerializer.INSTANCE.serialize(value.getParentMap(), jgen);

            jgen.writeFieldName("parents");
            // ObjectIdListSerializer writes null for a null list and otherwise an array with one
            // string per id in list order, for example a two-element array for a list of two ids.
            ObjectIdListSerializer.INSTANCE.serialize(value.getParents(), jgen);

            jgen.writeFieldName("id");
            SimpleSerializers.serializeString(value.getId(), jgen);

            jgen.writeFieldName("contentProperties");
            ContentPropertiesSerializer.INSTANCE.serialize(value.getContentProperties(), jgen);

            jgen.writeFieldName("restricted");
            SimpleSerializers.serializeBoolean(value.isRestricted(), jgen);

            jgen.writeFieldName("properties");
            PropertiesSerializer.INSTANCE.serialize(value.getProperties(), jgen);

            jgen.writeFieldName("settings");
            SettingsSerializer.INSTANCE.serialize(value.getSettings(), jgen);

            jgen.writeFieldName("kind");
            SimpleSerializers.serializeString(value.getKind(), jgen);

            jgen.writeFieldName("labels");
            LabelListSerializer.INSTANCE.serialize(value.getLabels(), jgen);

            jgen.writeFieldName("status");
            SimpleSerializers.serializeString(value.getStatus(), jgen);

            jgen.writeFieldName("transforms");
            TransformListSerializer.INSTANCE.serialize(value.getTransforms(), jgen);

            jgen.writeFieldName("collectionProperties");
            CollectionPropertiesSerializer.INSTANCE.serialize(value.getCollectionProperties(), jgen);

            jgen.writeFieldName("shareId");
            SimpleSerializers.serializeString(value.getShareId(), jgen);

            // Closes the object opened above; keys appear in the output in the order of the calls
            // here, from version to shareId.
            jgen.writeEndObject();
        }
    }
}
