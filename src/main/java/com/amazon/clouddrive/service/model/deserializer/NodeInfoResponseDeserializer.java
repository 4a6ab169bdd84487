/*
 * Builds a NodeInfoResponse from a streaming JSON parser that is already on the value's first
 * token. A JSON null yields null, and any token other than an object start is rejected. An object
 * is read field by field: each known key goes to its setter, with scalar values read through
 * SimpleDeserializers and nested values handed to other deserializers' INSTANCE objects, while
 * unknown keys are skipped whole. Each nested deserializer shown here starts on its value's first
 * token and finishes on its last, so the loop's next nextToken lands on the following key or the
 * closing brace.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.NodeInfoResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Static deserializer class for {@link NodeInfoResponse}
 */
public class NodeInfoResponseDeserializer implements JsonDeserializer<NodeInfoResponse> {

    /**
     * Single shared instance; the class keeps no per-call state, so one object serves every call.
     */
    public static final JsonDeserializer<NodeInfoResponse> INSTANCE = new NodeInfoResponseDeserializer();

    /**
     * The private constructor leaves INSTANCE as the only way to get one from outside this class.
     */
    private NodeInfoResponseDeserializer() {
    }

    /**
     * Returns null for a JSON null, otherwise a new NodeInfoResponse; on return the parser sits on
     * the object's END_OBJECT, where enclosing deserializers expect it.
     */
    @CheckForNull
	@Override
    public NodeInfoResponse deserialize(final JsonParser parser) throws IOException {
        // The caller must already have advanced the parser; this reads the token it is on without
        // moving.
        final JsonToken start = parser.getCurrentToken();
        final NodeInfoResponse result;
        if (start == JsonToken.VALUE_NULL) {
            result = null;
        } else if (start != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + start, parser.getTokenLocation());
        } else {
            result = new NodeInfoResponse();
            // Each pass advances one token, and the loop ends at this object's own closing brace,
            // so {} gives a response with no setter called.
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                // Once a value has been fully consumed, the next token inside an object must be a
                // key; anything else means the JSON is malformed.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + start, parser.getTokenLocation());
                }
                // The name is read before nextToken moves onto the value; if a key appears twice,
                // its setter runs twice and the later value wins.
                final String name = parser.getCurrentName();
                // Steps onto the value's first token; a null token means the input ended between a
                // key and its value.
                if (parser.nextToken() == null) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                } else if ("statusCode".equals(name)) {
                    // statusCode and version use primitive readers, int here and long for version,
                    // while the other scalar fields use the String and Boolean readers.
                    result.setStatusCode(SimpleDeserializers.deserializePrimitiveInt(parser));
                } else if ("location".equals(name)) {
                    result.setLocation(SimpleDeserializers.deserializeString(parser));
                } else if ("version".equals(name)) {
                    result.setVersion(SimpleDeserializers.deserializePrimitiveLong(parser));
                } else if ("eTagResponse".equals(name)) {
                    result.setETagResponse(SimpleDeserializers.deserializeString(parser));
                } else if ("assets".equals(name)) {
                    // Nested values such as assets are consumed entirely by their own
                    // deserializer, which leaves the parser on the value's last token.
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
                    // parents is a JSON array read by ObjectIdListDeserializer into a List of
                    // strings in input order.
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
                    // parentMap is handed whole to KindObjectIdListMapDeserializer, which consumes
                    // it in one call.
                    result.setParentMap(KindObjectIdListMapDeserializer.INSTANCE.deserialize(parser));
                } else if ("transforms".equals(name)) {
                    result.setTransforms(TransformListDeserializer.INSTANCE.deserialize(parser));
                } else if ("collectionProperties".equals(name)) {
                    result.setCollectionProperties(CollectionPropertiesDeserializer.INSTANCE.deserialize(parser));
                } else if ("shareId".equals(name)) {
                    result.setShareId(SimpleDeserializers.deserializeString(parser));
                } else if ("shareURL".equals(name)) {
                    result.setShareURL(SimpleDeserializers.deserializeString(parser));
                } else {
                    // For an unrecognised key, skipChildren jumps from a START_OBJECT or
                    // START_ARRAY to its matching end token and leaves a scalar in place, so
                    // "extra": {"a": [1, 2]} is passed over entirely.
                    parser.skipChildren();
                }
            }
        }
        // Reached with the parser on END_OBJECT for a parsed object, or still on VALUE_NULL for
        // null.
        return result;
    }
}
