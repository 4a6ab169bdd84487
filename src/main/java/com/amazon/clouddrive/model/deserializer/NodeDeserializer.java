/*
 * Reads a node object into a Node. createValue gives the base class an empty Node, and for each
 * key NodeFieldDeserializer decides where the value goes: first the keys any EditableNode carries,
 * then, only for a Node, the service-set keys through handleNodeField. Nested values go to other
 * deserializers (parent ids, labels, transforms, content properties) or to the private settings
 * reader, and each of these ends on its value's last token. NodeFieldDeserializer is public and
 * not final, and MoveNodeToTrashResponseDeserializer extends it to add a key after it.
 */
package com.amazon.clouddrive.model.deserializer;

import com.amazon.clouddrive.extended.model.deserializer.AbstractDeserializer;
import com.amazon.clouddrive.model.EditableNode;
import com.amazon.clouddrive.model.IEditableNode;
import com.amazon.clouddrive.model.Node;
import com.amazon.clouddrive.model.Settings;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;

/**
 * Reads a node object. Unknown keys are skipped.
 */
public final class NodeDeserializer extends AbstractDeserializer {

    /**
     * This is the only instance, since the constructor is private; callers read nodes through it.
     */
    public static final JsonDeserializer<Node> INSTANCE = new NodeDeserializer();

    private NodeDeserializer() {
        super(new NodeFieldDeserializer());
    }

    @Override
    protected Object createValue() {
        return new Node();
    }

    /**
     * Reads the node keys: the editable ones into any EditableNode (id, name, kind, status,
     * description, parents, labels, settings, contentProperties), the service's ones into a Node
     * (createdDate, modifiedDate, version, isRoot, isShared, restricted, accessRuleId, tempLink, transforms). Returns false
     * for any other key or target, leaving the value unread.
     */
    public static class NodeFieldDeserializer implements JsonFieldDeserializer<IEditableNode> {

        @Override
        public <U extends IEditableNode> boolean handleField(final JsonParser jp, final String field, final U u)
                throws IOException {
            // A target that is not an EditableNode gets false for every key, even "id", so the
            // caller treats all of its keys as unknown.
            if (!(u instanceof EditableNode)) {
                return false;
            }
            final EditableNode node = (EditableNode) u;
            // Every editable key is checked before the Node keys. So "name" is filled on any
            // EditableNode, while "version" is only reached when the target is a Node.
            if ("id".equals(field)) {
                node.id = SimpleDeserializers.deserializeString(jp);
            } else if ("name".equals(field)) {
                node.name = SimpleDeserializers.deserializeString(jp);
            } else if ("kind".equals(field)) {
                node.kind = SimpleDeserializers.deserializeString(jp);
            } else if ("status".equals(field)) {
                node.status = SimpleDeserializers.deserializeString(jp);
            } else if ("description".equals(field)) {
                node.description = SimpleDeserializers.deserializeString(jp);
            } else if ("parents".equals(field)) {
                // The nested deserializers start on the array's or object's first token and stop
                // on its last, which leaves the parser where the base class expects it for the
                // next key.
                node.parents = ObjectIdListDeserializer.INSTANCE.deserialize(jp);
            } else if ("labels".equals(field)) {
                node.labels = LabelListDeserializer.INSTANCE.deserialize(jp);
            } else if ("settings".equals(field)) {
                // Settings are read by the private reader below, so {"favorite": true} yields a
                // Settings whose hidden field is not touched.
                node.settings = SETTINGS_DESERIALIZER.deserialize(jp);
            } else if ("contentProperties".equals(field)) {
                node.contentProperties = ContentPropertiesDeserializer.INSTANCE.deserialize(jp);
            } else if (u instanceof Node) {
                // The result of handleNodeField is returned as is, so a key it does not list is
                // reported as unknown too.
                return handleNodeField(jp, field, (Node) u);
            } else {
                return false;
            }
            return true;
        }

        /**
         * Fills the keys only a Node carries. Unlike MediaTypeUploadStatusDeserializer, version
         * and the three flags take the reader's result unchanged, with no default for null.
         */
        private static boolean handleNodeField(final JsonParser jp, final String field, final Node node)
                throws IOException {
            if ("createdDate".equals(field)) {
                node.createdDate = SimpleDeserializers.deserializeString(jp);
            } else if ("modifiedDate".equals(field)) {
                node.modifiedDate = SimpleDeserializers.deserializeString(jp);
            } else if ("version".equals(field)) {
                node.version = SimpleDeserializers.deserializeLong(jp);
            } else if ("isRoot".equals(field)) {
                node.isRoot = SimpleDeserializers.deserializeBoolean(jp);
            } else if ("isShared".equals(field)) {
                node.isShared = SimpleDeserializers.deserializeBoolean(jp);
            } else if ("restricted".equals(field)) {
                node.restricted = SimpleDeserializers.deserializeBoolean(jp);
            } else if ("accessRuleId".equals(field)) {
                node.accessRuleId = SimpleDeserializers.deserializeString(jp);
            } else if ("tempLink".equals(field)) {
                node.tempLink = SimpleDeserializers.deserializeString(jp);
            } else if ("transforms".equals(field)) {
                node.transforms = TransformListDeserializer.INSTANCE.deserialize(jp);
            } else {
                return false;
            }
            return true;
        }
    }

    /** Reads {"favorite": bool, "hidden": bool}. */
    private static final JsonDeserializer<Settings> SETTINGS_DESERIALIZER = new SettingsDeserializer();

    /**
     * Private reader for the settings value. Its handler returns false for every key other than
     * favorite and hidden, and the base class deals with those keys.
     */
    private static final class SettingsDeserializer extends AbstractDeserializer {

        SettingsDeserializer() {
            super(new JsonFieldDeserializer<Settings>() {
                @Override
                public <U extends Settings> boolean handleField(final JsonParser jp, final String field, final U u)
                        throws IOException {
                    if ("favorite".equals(field)) {
                        // The strings "true" and "false" are accepted too, and null is stored as
                        // null rather than false.
                        u.favorite = SimpleDeserializers.deserializeBoolean(jp);
                    } else if ("hidden".equals(field)) {
                        u.hidden = SimpleDeserializers.deserializeBoolean(jp);
                    } else {
                        return false;
                    }
                    return true;
                }
            });
        }

        @Override
        protected Object createValue() {
            return new Settings();
        }
    }
}
