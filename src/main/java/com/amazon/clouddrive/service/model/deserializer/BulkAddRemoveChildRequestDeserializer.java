/*
 * Builds a BulkAddRemoveChildRequest from a JSON object. parentId and op are read as strings,
 * while value is a nested array of ids handed to BulkOperationIdListDeserializer, which returns on
 * that array's END_ARRAY so this loop's next token is the following field. Unlisted fields are
 * skipped whole, a JSON null yields null, and any other start token throws.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.BulkAddRemoveChildRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class BulkAddRemoveChildRequestDeserializer implements JsonDeserializer<BulkAddRemoveChildRequest> {

    public static final JsonDeserializer<BulkAddRemoveChildRequest> INSTANCE = new BulkAddRemoveChildRequestDeserializer();

    private BulkAddRemoveChildRequestDeserializer() {
    }

    @CheckForNull
    @Override
    public BulkAddRemoveChildRequest deserialize(JsonParser jp) throws IOException {
        BulkAddRemoveChildRequest result;
        final JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.VALUE_NULL) {
            result = null;
        } else if (t == JsonToken.START_OBJECT) {
            result = new BulkAddRemoveChildRequest();
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                final JsonToken fieldToken = jp.getCurrentToken();
                if (fieldToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    final JsonToken valueToken = jp.nextToken();
                    if (valueToken == null) {
                        throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
                    } else if ("parentId".equals(fieldName)) {
                        result.setParentId(SimpleDeserializers.deserializeString(jp));
                    } else if ("value".equals(fieldName)) {
                        // A JSON null here sets the list to null rather than to an empty list,
                        // because the list reader returns null for VALUE_NULL.
                        result.setValue(BulkOperationIdListDeserializer.INSTANCE.deserialize(jp));
                    } else if ("op".equals(fieldName)) {
                        result.setOp(SimpleDeserializers.deserializeString(jp));
                    } else {
                        jp.skipChildren();
                    }
                } else {
                    // Reached when the object holds something other than a field name, including
                    // the null that nextToken gives when the input ends mid-object.
                    throw new JsonParseException("Expected field name, got " + t, jp.getTokenLocation());
                }
            }
        } else {
            throw new JsonParseException("Expected start of object, got " + t, jp.getTokenLocation());
        }
        return result;
    }
}
