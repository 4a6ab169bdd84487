/*
 * Builds ContentProperties from a JSON object one key at a time, handing each known key's value to
 * its reader and skipping the rest. Scalars go to SimpleDeserializers, and the image and video
 * maps go to PropertyMapDeserializer. The document value goes to a local reader that builds
 * DocumentProperties and uses AuthorListDeserializer for the authors. Each reader starts with the
 * parser on the value's first token. After it returns, the loop's nextToken moves on to the next
 * key or the closing brace.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.ContentProperties;
import com.amazon.clouddrive.service.model.DocumentProperties;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class ContentPropertiesDeserializer implements JsonDeserializer<ContentProperties> {

    public static final JsonDeserializer<ContentProperties> INSTANCE = new ContentPropertiesDeserializer();

    private ContentPropertiesDeserializer() {
    }

    @CheckForNull
    @Override
    public ContentProperties deserialize(final JsonParser parser) throws IOException {
        final JsonToken token = parser.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        } else if (token != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        final ContentProperties value = new ContentProperties();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                throw new JsonParseException("Expected field name, got " + parser.getCurrentToken(),
                        parser.getTokenLocation());
            }
            // The name must be taken before the next call, because that call moves the parser off
            // the key and onto its value.
            final String name = parser.getCurrentName();
            if (parser.nextToken() == null) {
                throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
            }
            // Keys are matched exactly and case-sensitively. A key repeated in the object sets its
            // field again, so the last value wins.
            if ("size".equals(name)) {
                // size and version go through deserializeLong. The quota fields in
                // GetQuotaResponseDeserializer use the primitive reader instead.
                value.setSize(SimpleDeserializers.deserializeLong(parser));
            } else if ("md5".equals(name)) {
                value.setMd5(SimpleDeserializers.deserializeString(parser));
            } else if ("contentType".equals(name)) {
                value.setContentType(SimpleDeserializers.deserializeString(parser));
            } else if ("extension".equals(name)) {
                value.setExtension(SimpleDeserializers.deserializeString(parser));
            } else if ("contentDate".equals(name)) {
                value.setContentDate(SimpleDeserializers.deserializeString(parser));
            } else if ("version".equals(name)) {
                value.setVersion(SimpleDeserializers.deserializeLong(parser));
            } else if ("image".equals(name)) {
                value.setImage(PropertyMapDeserializer.INSTANCE.deserialize(parser));
            } else if ("video".equals(name)) {
                value.setVideo(PropertyMapDeserializer.INSTANCE.deserialize(parser));
            } else if ("document".equals(name)) {
                value.setDocument(readDocument(parser));
            } else {
                // Any other key, such as "labels":[1,2], is skipped whole, so the loop resumes at
                // the next key.
                parser.skipChildren();
            }
        }
        return value;
    }

    /**
     * Returns null for any value that is not an object, such as a JSON null or a string, after
     * skipping it. skipChildren does nothing on a scalar and passes over a whole array.
     */
    private static DocumentProperties readDocument(final JsonParser parser) throws IOException {
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            parser.skipChildren();
            return null;
        }
        final DocumentProperties document = new DocumentProperties();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            final String name = parser.getCurrentName();
            // Steps from the key onto its value, so the readers below start on the value's first
            // token.
            parser.nextToken();
            if ("title".equals(name)) {
                document.setTitle(SimpleDeserializers.deserializeString(parser));
            } else if ("authors".equals(name)) {
                // The authors value is passed whole to AuthorListDeserializer, which starts on its
                // first token.
                document.setAuthors(AuthorListDeserializer.INSTANCE.deserialize(parser));
            } else if ("documentVersion".equals(name)) {
                document.setDocumentVersion(SimpleDeserializers.deserializeString(parser));
            } else {
                parser.skipChildren();
            }
        }
        return document;
    }
}
