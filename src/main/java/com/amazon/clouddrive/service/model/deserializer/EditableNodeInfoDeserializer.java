/*
 * Builds an EditableNodeInfo from a JSON object, or returns null for JSON null, by reading each
 * field name, stepping to its value and passing the parser to the matching simple or nested
 * deserializer. Each nested deserializer starts on the value's first token and must leave the
 * parser on that value's last token, so the next loop turn advances to the next field name or the
 * closing brace. Unknown fields are skipped whole, and the parser ends on END_OBJECT.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.EditableNodeInfo;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class EditableNodeInfoDeserializer implements JsonDeserializer<EditableNodeInfo> {

    /**
     * Holds no fields, so one shared instance serves every call; all position state lives in the
     * parser passed in.
     */
    public static final JsonDeserializer<EditableNodeInfo> INSTANCE = new EditableNodeInfoDeserializer();

    private EditableNodeInfoDeserializer() {
    }

    @CheckForNull
    @Override
    public EditableNodeInfo deserialize(JsonParser parser) throws IOException {
        JsonToken token = parser.getCurrentToken();
        EditableNodeInfo value;
        if (token == JsonToken.VALUE_NULL) {
            value = null;
        } else if (token == JsonToken.START_OBJECT) {
            value = new EditableNodeInfo();
            while (true) {
                // An empty object {} breaks here on the first pass, returning an instance with no
                // setters called.
                if (parser.nextToken() == JsonToken.END_OBJECT)
                    break;
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME)
                    throw new JsonParseException("Expected field name, got " + token, parser.getTokenLocation());
                String name = parser.getCurrentName();
                // Moves from the field name onto its value; null means the input ended after a
                // name.
                if (parser.nextToken() == null)
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                // Names are matched exactly and case-sensitively, and a repeated key calls its
                // setter again with the later value. For an unknown name such as
                // "extra":{"a":[1]}, skipChildren jumps from the opening brace to its matching
                // close, while a scalar value is left in place.
                if ("name".equals(name))
                    value.setName(SimpleDeserializers.deserializeString(parser));
                else if ("description".equals(name))
                    value.setDescription(SimpleDeserializers.deserializeString(parser));
                else if ("parentMap".equals(name))
                    value.setParentMap(KindObjectIdListMapDeserializer.INSTANCE.deserialize(parser));
                else if ("parents".equals(name))
                    value.setParents(ObjectIdListDeserializer.INSTANCE.deserialize(parser));
                else if ("id".equals(name))
                    value.setId(SimpleDeserializers.deserializeString(parser));
                else if ("contentProperties".equals(name))
                    value.setContentProperties(ContentPropertiesDeserializer.INSTANCE.deserialize(parser));
                else if ("restricted".equals(name))
                    value.setRestricted(SimpleDeserializers.deserializeBoolean(parser));
                else if ("properties".equals(name))
                    value.setProperties(PropertiesDeserializer.INSTANCE.deserialize(parser));
                else if ("settings".equals(name))
                    value.setSettings(SettingsDeserializer.INSTANCE.deserialize(parser));
                else if ("kind".equals(name))
                    value.setKind(SimpleDeserializers.deserializeString(parser));
                else if ("labels".equals(name))
                    value.setLabels(LabelListDeserializer.INSTANCE.deserialize(parser));
                else if ("status".equals(name))
                    value.setStatus(SimpleDeserializers.deserializeString(parser));
                else if ("transforms".equals(name))
                    value.setTransforms(TransformListDeserializer.INSTANCE.deserialize(parser));
                else if ("collectionProperties".equals(name))
                    value.setCollectionProperties(CollectionPropertiesDeserializer.INSTANCE.deserialize(parser));
                else
                    parser.skipChildren();
            }
        } else {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        return value;
    }
}
