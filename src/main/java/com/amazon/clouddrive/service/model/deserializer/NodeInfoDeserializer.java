/*
 * Builds a NodeInfo from one JSON object by matching each field name to a setter. Scalar values go
 * through SimpleDeserializers, and nested structures such as assets, parents, labels, parentMap
 * and transforms go to their own deserializer singletons. Each nested reader gets the parser on
 * its value's first token. Fields it does not know are skipped, and a JSON null yields null.
 * NodeInfoListDeserializer calls this once for each array element.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.NodeInfo;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class NodeInfoDeserializer implements JsonDeserializer<NodeInfo> {
    
    /**
     * This is a singleton with no state; the private constructor stops other instances from being
     * made.
     */
    public static final JsonDeserializer<NodeInfo> INSTANCE =
            new NodeInfoDeserializer();
    
    private NodeInfoDeserializer() {
        // hide constructor
    }
    
    @Override
    @CheckForNull
    public NodeInfo deserialize(JsonParser parser) throws IOException {
        // The caller must already have advanced onto the value, because this method reads the
        // current token without moving first.
        JsonToken token = parser.getCurrentToken();
        NodeInfo result;
        if (token == JsonToken.VALUE_NULL) {
            result = null;
        } else if (token == JsonToken.START_OBJECT) {
            // The object is created before any field is read, so {} comes back as a NodeInfo with
            // no setters called, not as null.
            result = new NodeInfo();
            // The loop runs until the brace that closes this object. skipChildren consumes the
            // inner braces of a skipped value, so those braces do not end the loop early.
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + token, parser.getTokenLocation());
                }
                String name = parser.getCurrentName();
                // This moves from the key onto its value; a null return means the input ended
                // right after a key.
                if (parser.nextToken() != null) {
                    // Names are compared exactly, case included, so "Version" falls through to the
                    // skip branch. The order of the checks does not change the result, because
                    // each name matches at most one branch.
                    if ("version".equals(name)) {
                        // Here version is read as a primitive long, while
                        // MembershipInfoDeserializer reads its own version field as a primitive
                        // int.
                        result.setVersion(SimpleDeserializers.deserializePrimitiveLong(parser));
                    } else if ("eTagResponse".equals(name)) {
                        result.setETagResponse(SimpleDeserializers.deserializeString(parser));
                    } else if ("assets".equals(name)) {
                        result.setAssets(AssetsDeserializer.INSTANCE.deserialize(parser));
                    } else if ("isShared".equals(name)) {
                        result.setIsShared(SimpleDeserializers.deserializeBoolean(parser));
                    } else if ("isRoot".equals(name)) {
                        result.setIsRoot(SimpleDeserializers.deserializeBoolean(parser));
                    } else if ("eTagRequest".equals(name)) {
                        result.setETagRequest(SimpleDeserializers.deserializeString(parser));
                    } else if ("exclusivelyTrashed".equals(name)) {
                        result.setExclusivelyTrashed(SimpleDeserializers.deserializeBoolean(parser));
                    } else if ("createdDate".equals(name)) {
                        result.setCreatedDate(SimpleDeserializers.deserializeString(parser));
                    } else if ("recursivelyTrashed".equals(name)) {
                        result.setRecursivelyTrashed(SimpleDeserializers.deserializeBoolean(parser));
                    } else if ("modifiedDate".equals(name)) {
                        result.setModifiedDate(SimpleDeserializers.deserializeString(parser));
                    } else if ("createdBy".equals(name)) {
                        result.setCreatedBy(SimpleDeserializers.deserializeString(parser));
                    } else if ("tempLink".equals(name)) {
                        result.setTempLink(SimpleDeserializers.deserializeString(parser));
                    } else if ("name".equals(name)) {
                        result.setName(SimpleDeserializers.deserializeString(parser));
                    } else if ("description".equals(name)) {
                        result.setDescription(SimpleDeserializers.deserializeString(parser));
                    } else if ("parents".equals(name)) {
                        // parents and parentMap are read by separate deserializers, so both can
                        // appear in one object and each setter is called independently.
                        result.setParents(ObjectIdListDeserializer.INSTANCE.deserialize(parser));
                    } else if ("id".equals(name)) {
                        result.setId(SimpleDeserializers.deserializeString(parser));
                    } else if ("contentProperties".equals(name)) {
                        result.setContentProperties(ContentPropertiesDeserializer.INSTANCE.deserialize(parser));
                    } else if ("restricted".equals(name)) {
                        result.setRestricted(SimpleDeserializers.deserializeBoolean(parser));
                    } else if ("properties".equals(name)) {
                        result.setProperties(PropertiesDeserializer.INSTANCE.deserialize(parser));
                    } else if ("settings".equals(name)) {
                        result.setSettings(SettingsDeserializer.INSTANCE.deserialize(parser));
                    } else if ("kind".equals(name)) {
                        result.setKind(SimpleDeserializers.deserializeString(parser));
                    } else if ("labels".equals(name)) {
                        result.setLabels(LabelListDeserializer.INSTANCE.deserialize(parser));
                    } else if ("status".equals(name)) {
                        result.setStatus(SimpleDeserializers.deserializeString(parser));
                    } else if ("parentMap".equals(name)) {
                        result.setParentMap(KindObjectIdListMapDeserializer.INSTANCE.deserialize(parser));
                    } else if ("transforms".equals(name)) {
                        result.setTransforms(TransformListDeserializer.INSTANCE.deserialize(parser));
                    } else if ("collectionProperties".equals(name)) {
                        result.setCollectionProperties(CollectionPropertiesDeserializer.INSTANCE.deserialize(parser));
                    } else if ("shareId".equals(name)) {
                        result.setShareId(SimpleDeserializers.deserializeString(parser));
                    } else {
                        // Skipping whole values means fields not listed here do not break parsing.
                        // For example, {"extra":[1,2],"id":"n1"} passes over [1,2] and still sets
                        // id.
                        parser.skipChildren(); // unknown field, ignore
                    }
                } else {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
            }
        } else {
            // Any other starting token, such as a string, a number or an array, is rejected.
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        return result;
    }
}
