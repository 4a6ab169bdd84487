/*
 * Fills an UpdateNodeResponse from a JSON object read token by token, mapping each known field
 * name to its setter. Scalars go through SimpleDeserializers. Nested values such as assets,
 * parents, contentProperties, properties, settings and labels go to their own deserializer
 * singletons, each of which starts on the value's first token and must finish on its last. A JSON
 * null gives null, any token other than START_OBJECT raises JsonParseException, and unknown fields
 * are skipped. Fields absent from the input leave the object as its constructor set it.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.UpdateNodeResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class UpdateNodeResponseDeserializer implements JsonDeserializer<UpdateNodeResponse> {

    /**
     * Cached instance of this class
     */
    public static final JsonDeserializer<UpdateNodeResponse> INSTANCE = new UpdateNodeResponseDeserializer();

    /**
     * Private constructor for the single instance of this class
     */
    private UpdateNodeResponseDeserializer() {
        // no op
    }

    /* (non-Javadoc)
     * @see com.amazon.clouddrive.service.model.deserializer.JsonDeserializer#deserialize(org.codehaus.jackson.JsonParser)
     */
    @Override
    @CheckForNull
    public UpdateNodeResponse deserialize(final JsonParser parser) throws IOException {
        final UpdateNodeResponse returnObject;
        JsonToken currentToken = parser.getCurrentToken();
        if (currentToken == JsonToken.VALUE_NULL) {
            returnObject = null;
        } else if (currentToken == JsonToken.START_OBJECT) {
            returnObject = new UpdateNodeResponse();
            // Consumes one name/value pair per pass and stops on END_OBJECT, which is where the
            // parser is left for the caller. For {"id":"x","name":"y"} the loop runs twice.
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException("Expected field name, got " + currentToken, parser.getTokenLocation());
                }
                final String jsonCurrentName = parser.getCurrentName();
                // A null token here means the input ended between a field name and its value.
                if (parser.nextToken() == null) {
                    throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                }
                // The chain compares the saved name exactly and case-sensitively, so "StatusCode"
                // falls through to the skip branch. Every name in the chain is distinct, so the
                // order of the branches does not change the result. A key repeated in the input
                // calls its setter again, keeping the last value.
                if ("statusCode".equals(jsonCurrentName)) {
                    // statusCode is read as a primitive int and version as a primitive long; the
                    // other scalar fields are read as strings or booleans.
                    returnObject.setStatusCode(SimpleDeserializers.deserializePrimitiveInt(parser));
                } else if ("location".equals(jsonCurrentName)) {
                    returnObject.setLocation(SimpleDeserializers.deserializeString(parser));
                } else if ("version".equals(jsonCurrentName)) {
                    returnObject.setVersion(SimpleDeserializers.deserializePrimitiveLong(parser));
                } else if ("eTagResponse".equals(jsonCurrentName)) {
                    returnObject.setETagResponse(SimpleDeserializers.deserializeString(parser));
                } else if ("assets".equals(jsonCurrentName)) {
                    // The nested deserializer is entered with the parser on the value's first
                    // token and must return with it on that value's last token, so the loop's next
                    // nextToken lands on the following field name.
                    returnObject.setAssets(AssetsDeserializer.INSTANCE.deserialize(parser));
                } else if ("isShared".equals(jsonCurrentName)) {
                    returnObject.setIsShared(SimpleDeserializers.deserializeBoolean(parser));
                } else if ("isRoot".equals(jsonCurrentName)) {
                    returnObject.setIsRoot(SimpleDeserializers.deserializeBoolean(parser));
                } else if ("eTagRequest".equals(jsonCurrentName)) {
                    returnObject.setETagRequest(SimpleDeserializers.deserializeString(parser));
                } else if ("exclusivelyTrashed".equals(jsonCurrentName)) {
                    returnObject.setExclusivelyTrashed(SimpleDeserializers.deserializeBoolean(parser));
                } else if ("createdDate".equals(jsonCurrentName)) {
                    returnObject.setCreatedDate(SimpleDeserializers.deserializeString(parser));
                } else if ("recursivelyTrashed".equals(jsonCurrentName)) {
                    returnObject.setRecursivelyTrashed(SimpleDeserializers.deserializeBoolean(parser));
                } else if ("modifiedDate".equals(jsonCurrentName)) {
                    returnObject.setModifiedDate(SimpleDeserializers.deserializeString(parser));
                } else if ("createdBy".equals(jsonCurrentName)) {
                    returnObject.setCreatedBy(SimpleDeserializers.deserializeString(parser));
                } else if ("tempLink".equals(jsonCurrentName)) {
                    returnObject.setTempLink(SimpleDeserializers.deserializeString(parser));
                } else if ("name".equals(jsonCurrentName)) {
                    returnObject.setName(SimpleDeserializers.deserializeString(parser));
                } else if ("description".equals(jsonCurrentName)) {
                    returnObject.setDescription(SimpleDeserializers.deserializeString(parser));
                } else if ("parents".equals(jsonCurrentName)) {
                    returnObject.setParents(ObjectIdListDeserializer.INSTANCE.deserialize(parser));
                } else if ("id".equals(jsonCurrentName)) {
                    returnObject.setId(SimpleDeserializers.deserializeString(parser));
                } else if ("contentProperties".equals(jsonCurrentName)) {
                    returnObject.setContentProperties(ContentPropertiesDeserializer.INSTANCE.deserialize(parser));
                } else if ("restricted".equals(jsonCurrentName)) {
                    returnObject.setRestricted(SimpleDeserializers.deserializeBoolean(parser));
                } else if ("properties".equals(jsonCurrentName)) {
                    returnObject.setProperties(PropertiesDeserializer.INSTANCE.deserialize(parser));
                } else if ("settings".equals(jsonCurrentName)) {
                    returnObject.setSettings(SettingsDeserializer.INSTANCE.deserialize(parser));
                } else if ("kind".equals(jsonCurrentName)) {
                    returnObject.setKind(SimpleDeserializers.deserializeString(parser));
                } else if ("labels".equals(jsonCurrentName)) {
                    returnObject.setLabels(LabelListDeserializer.INSTANCE.deserialize(parser));
                } else if ("status".equals(jsonCurrentName)) {
                    returnObject.setStatus(SimpleDeserializers.deserializeString(parser));
                } else {
                    // Unknown fields are ignored. For {"extra":{"a":1},"id":"x"} the whole extra
                    // object is skipped, so its inner a is never mistaken for a top-level field,
                    // and id is still set.
                    parser.skipChildren();
                }
            }
        } else {
            throw new JsonParseException("Expected start of object, got " + currentToken, parser.getTokenLocation());
        }
        // Null only when the input value was JSON null; otherwise a non-null object, possibly with
        // no fields set.
        return returnObject;
    }


}
