/*
 * Reads a JSON usage report into a GetUsageResponse: lastCalculated as a string and, for photo,
 * video, doc and other, a UsageSummary built by readSummary. readSummary reads total and billable
 * through readDetail, which reads bytes and count as long values. The top-level method checks
 * token types and throws on a mismatch, while the two helpers store null for anything that is not
 * an object. Every reader returns with the parser on its value's closing token, which the
 * enclosing loop needs before it advances.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.GetUsageResponse;
import com.amazon.clouddrive.service.model.UsageDetail;
import com.amazon.clouddrive.service.model.UsageSummary;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GetUsageResponseDeserializer implements JsonDeserializer<GetUsageResponse> {

    public static final JsonDeserializer<GetUsageResponse> INSTANCE = new GetUsageResponseDeserializer();

    private GetUsageResponseDeserializer() {
    }

    @CheckForNull
    @Override
    public GetUsageResponse deserialize(final JsonParser parser) throws IOException {
        final JsonToken token = parser.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        } else if (token != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        final GetUsageResponse value = new GetUsageResponse();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                throw new JsonParseException("Expected field name, got " + parser.getCurrentToken(),
                        parser.getTokenLocation());
            }
            final String name = parser.getCurrentName();
            if (parser.nextToken() == null) {
                throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
            }
            // Each branch runs with the parser already on the value token, moved there by the
            // nextToken check above.
            if ("lastCalculated".equals(name)) {
                value.setLastCalculated(SimpleDeserializers.deserializeString(parser));
            } else if ("photo".equals(name)) {
                value.setPhoto(readSummary(parser));
            } else if ("video".equals(name)) {
                value.setVideo(readSummary(parser));
            } else if ("doc".equals(name)) {
                value.setDoc(readSummary(parser));
            } else if ("other".equals(name)) {
                value.setOther(readSummary(parser));
            } else {
                parser.skipChildren();
            }
        }
        return value;
    }

    /**
     * Called with the parser on a summary's value token. A non-object value gives null: an array
     * is skipped up to its end, and a scalar or JSON null is left as the current token for the
     * caller's loop to move past.
     */
    private static UsageSummary readSummary(final JsonParser parser) throws IOException {
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            parser.skipChildren();
            return null;
        }
        final UsageSummary summary = new UsageSummary();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            // Keys are taken as they come without a FIELD_NAME check; after the nextToken below
            // the parser is on the value, as the branches expect.
            final String name = parser.getCurrentName();
            parser.nextToken();
            if ("total".equals(name)) {
                summary.setTotal(readDetail(parser));
            } else if ("billable".equals(name)) {
                summary.setBillable(readDetail(parser));
            } else {
                parser.skipChildren();
            }
        }
        return summary;
    }

    private static UsageDetail readDetail(final JsonParser parser) throws IOException {
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            parser.skipChildren();
            return null;
        }
        final UsageDetail detail = new UsageDetail();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            final String name = parser.getCurrentName();
            parser.nextToken();
            if ("bytes".equals(name)) {
                // If the Long reader returns null, 0 is stored, so for bytes or count a null
                // result and a real 0 look the same.
                detail.setBytes(SimpleDeserializers.deserializePrimitiveLong(parser));
            } else if ("count".equals(name)) {
                detail.setCount(SimpleDeserializers.deserializePrimitiveLong(parser));
            } else {
                parser.skipChildren();
            }
        }
        return detail;
    }
}
