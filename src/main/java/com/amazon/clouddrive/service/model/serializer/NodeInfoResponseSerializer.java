/*
 * Writes a NodeInfoResponse as one flat JSON object of 29 fields, or a JSON null when the response
 * is null. Scalar fields go through the SimpleSerializers method for their type (string, int, long
 * or boolean). Nested values such as assets, parents, contentProperties, properties, labels,
 * parentMap, transforms and collectionProperties are handed to their own serializer singletons,
 * and Jackson needs each of those calls to write exactly one value for the name just written. Keys
 * come out in call order, with statusCode and the two ETag fields interleaved among the node
 * fields.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.NodeInfoResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON Serializer for NodeInfoResponse
 */
public class NodeInfoResponseSerializer implements JsonSerializer<NodeInfoResponse> {

  public static final JsonSerializer<NodeInfoResponse> INSTANCE =
      new NodeInfoResponseSerializer();

  private NodeInfoResponseSerializer() {
  }

  public final void serialize(@CheckForNull NodeInfoResponse instance, JsonGenerator jgen)
      throws IOException {
    if (instance == null) {
      jgen.writeNull();
    } else {
      jgen.writeStartObject();
      jgen.writeFieldName("statusCode");
      // statusCode and version use the primitive int and long writers, so unlike the string and
      // nested fields they have no null case here.
      SimpleSerializers.serializePrimitiveInt(instance.getStatusCode(), jgen);


      jgen.writeFieldName("location");
      SimpleSerializers.serializeString(instance.getLocation(), jgen);


      jgen.writeFieldName("version");
      SimpleSerializers.serializePrimitiveLong(instance.getVersion(), jgen);


      // The key spelling eTagResponse is fixed here and not derived from the getter
      // getETagResponse, so renaming the getter leaves the JSON unchanged.
      jgen.writeFieldName("eTagResponse");
      SimpleSerializers.serializeString(instance.getETagResponse(), jgen);


      jgen.writeFieldName("assets");
      com.amazon.clouddrive.service.model.serializer.AssetsSerializer.INSTANCE.serialize(
          instance.getAssets(), jgen);


      jgen.writeFieldName("isShared");
      // The five boolean flags all use serializeBoolean, but only isShared and isRoot keep the
      // "is" prefix in their keys; isExclusivelyTrashed, isRecursivelyTrashed and isRestricted map
      // to keys without it, so key names cannot be derived from getter names.
      SimpleSerializers.serializeBoolean(instance.isShared(), jgen);


      jgen.writeFieldName("isRoot");
      SimpleSerializers.serializeBoolean(instance.isRoot(), jgen);


      jgen.writeFieldName("eTagRequest");
      SimpleSerializers.serializeString(instance.getETagRequest(), jgen);


      jgen.writeFieldName("exclusivelyTrashed");
      SimpleSerializers.serializeBoolean(instance.isExclusivelyTrashed(), jgen);


      jgen.writeFieldName("createdDate");
      SimpleSerializers.serializeString(instance.getCreatedDate(), jgen);


      jgen.writeFieldName("recursivelyTrashed");
      SimpleSerializers.serializeBoolean(instance.isRecursivelyTrashed(), jgen);


      jgen.writeFieldName("modifiedDate");
      SimpleSerializers.serializeString(instance.getModifiedDate(), jgen);


      jgen.writeFieldName("createdBy");
      SimpleSerializers.serializeString(instance.getCreatedBy(), jgen);


      jgen.writeFieldName("tempLink");
      SimpleSerializers.serializeString(instance.getTempLink(), jgen);


      jgen.writeFieldName("name");
      SimpleSerializers.serializeString(instance.getName(), jgen);


      jgen.writeFieldName("description");
      SimpleSerializers.serializeString(instance.getDescription(), jgen);


      jgen.writeFieldName("parents");
      // parents is a plain list of ids, while parentMap below groups ids by kind; the two are
      // written independently, so nothing here keeps them consistent with each other.
      com.amazon.clouddrive.service.model.serializer.ObjectIdListSerializer.INSTANCE.serialize(
          instance.getParents(), jgen);


      jgen.writeFieldName("id");
      SimpleSerializers.serializeString(instance.getId(), jgen);


      jgen.writeFieldName("contentProperties");
      com.amazon.clouddrive.service.model.serializer.ContentPropertiesSerializer
          .INSTANCE.serialize(instance.getContentProperties(), jgen);


      jgen.writeFieldName("restricted");
      SimpleSerializers.serializeBoolean(instance.isRestricted(), jgen);


      jgen.writeFieldName("properties");
      com.amazon.clouddrive.service.model.serializer.PropertiesSerializer.INSTANCE.serialize(
          instance.getProperties(), jgen);


      jgen.writeFieldName("kind");
      SimpleSerializers.serializeString(instance.getKind(), jgen);


      jgen.writeFieldName("labels");
      com.amazon.clouddrive.service.model.serializer.LabelListSerializer.INSTANCE.serialize(
          instance.getLabels(), jgen);


      jgen.writeFieldName("status");
      SimpleSerializers.serializeString(instance.getStatus(), jgen);


      jgen.writeFieldName("parentMap");
      com.amazon.clouddrive.service.model.serializer.KindObjectIdListMapSerializer
          .INSTANCE.serialize(instance.getParentMap(), jgen);


      jgen.writeFieldName("transforms");
      com.amazon.clouddrive.service.model.serializer.TransformListSerializer.INSTANCE.serialize(
          instance.getTransforms(), jgen);


      jgen.writeFieldName("collectionProperties");
      com.amazon.clouddrive.service.model.serializer.CollectionPropertiesSerializer
          .INSTANCE.serialize(instance.getCollectionProperties(), jgen);


      jgen.writeFieldName("shareId");
      SimpleSerializers.serializeString(instance.getShareId(), jgen);


      // shareURL is the last field; any new field must also be written before writeEndObject,
      // because Jackson rejects a field name once the object is closed.
      jgen.writeFieldName("shareURL");
      SimpleSerializers.serializeString(instance.getShareURL(), jgen);


      jgen.writeEndObject();
    }
  }
}
