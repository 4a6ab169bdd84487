package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.ResubscribeRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Maps six fields, five strings plus refundPercent as a double; unknown keys are skipped, so extra
 * fields in the input are tolerated.
 */
public class ResubscribeRequestDeserializer implements JsonDeserializer<ResubscribeRequest> {

    public static final JsonDeserializer<ResubscribeRequest> INSTANCE = new ResubscribeRequestDeserializer();

    private ResubscribeRequestDeserializer() {
        // do nothing
    }

    @Override
    @CheckForNull
    public ResubscribeRequest deserialize(JsonParser parser) throws IOException {
        // The caller must place the parser on the value's first token; on return it rests on this
        // object's END_OBJECT.
        JsonToken token = parser.getCurrentToken();
        ResubscribeRequest value;
        if (token == JsonToken.VALUE_NULL) {
            value = null;
        } else if (token == JsonToken.START_OBJECT) {
            value = new ResubscribeRequest();
            JSON_PARSER_WHILE_LOOP: while (
                parser.nextToken() != JsonToken.END_OBJECT) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    throw new JsonParseException(
                        "Expected field name, got " + token, parser.getTokenLocation());
                } else {
                    String fieldName = parser.getCurrentName();
                    // Advances from the key to its value so each field deserializer starts on the
                    // value token.
                    JsonToken fieldValueToken = parser.nextToken();
                    if (fieldValueToken == null) {
                        throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
                    } else {
                        // Names match exactly and case-sensitively; a key sent twice is set twice,
                        // keeping the last value.
                        if ("planIdToSubscribe".equals(fieldName)) {
                            value.setPlanIdToSubscribe(SimpleDeserializers.deserializeString(parser));
                            continue JSON_PARSER_WHILE_LOOP;
                        } else if ("pendingPlanId".equals(fieldName)) {
                            value.setPendingPlanId(SimpleDeserializers.deserializeString(parser));
                            continue JSON_PARSER_WHILE_LOOP;
                        } else if ("marketplaceId".equals(fieldName)) {
                            value.setMarketplaceId(SimpleDeserializers.deserializeString(parser));
                            continue JSON_PARSER_WHILE_LOOP;
                        } else if ("paymentInstrumentId".equals(fieldName)) {
                            value.setPaymentInstrumentId(SimpleDeserializers.deserializeString(parser));
                            continue JSON_PARSER_WHILE_LOOP;
                        } else if ("subscriptionId".equals(fieldName)) {
                            value.setSubscriptionId(SimpleDeserializers.deserializeString(parser));
                            continue JSON_PARSER_WHILE_LOOP;
                        } else if ("refundPercent".equals(fieldName)) {
                            // The only non-string field; it goes through deserializeDouble.
                            value.setRefundPercent(SimpleDeserializers.deserializeDouble(parser));
                            continue JSON_PARSER_WHILE_LOOP;
                        } else {
                            // Consumes nested objects and arrays whole so their inner keys are
                            // never mistaken for this object's.
                            parser.skipChildren();
                            continue JSON_PARSER_WHILE_LOOP;
                        }
                    }
                }
            }
        } else {
            throw new JsonParseException(
                "Expected start of object, got " + token, parser.getTokenLocation());
        }
        return value;
    }
}
