/*
 * Fills a GetEndpointResponse from a JSON object by matching seven known keys. Six are read as
 * strings, and customerExists is read as a primitive boolean. Unknown keys are skipped with their
 * values, a JSON null yields null, and any other non-object token throws. Keys absent from the
 * object leave their setters uncalled.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.GetEndpointResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GetEndpointResponseDeserializer implements JsonDeserializer<GetEndpointResponse> {

    public static final JsonDeserializer<GetEndpointResponse> INSTANCE = new GetEndpointResponseDeserializer();

    private GetEndpointResponseDeserializer() {
    }

    @CheckForNull
    @Override
    public GetEndpointResponse deserialize(final JsonParser parser) throws IOException {
        final JsonToken token = parser.getCurrentToken();
        if (token == JsonToken.VALUE_NULL) {
            return null;
        } else if (token != JsonToken.START_OBJECT) {
            throw new JsonParseException("Expected start of object, got " + token, parser.getTokenLocation());
        }
        final GetEndpointResponse value = new GetEndpointResponse();
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            // This check also stops the loop at the end of the input, because nextToken then
            // returns null, which is not a field name.
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                throw new JsonParseException("Expected field name, got " + parser.getCurrentToken(),
                        parser.getTokenLocation());
            }
            final String name = parser.getCurrentName();
            if (parser.nextToken() == null) {
                throw new JsonParseException("Unexpected end of input", parser.getTokenLocation());
            }
            if ("contentUrl".equals(name)) {
                value.setContentUrl(SimpleDeserializers.deserializeString(parser));
            } else if ("metadataUrl".equals(name)) {
                value.setMetadataUrl(SimpleDeserializers.deserializeString(parser));
            } else if ("customerExists".equals(name)) {
                // This is the only key read with a primitive-type reader; every other known key
                // goes through deserializeString.
                value.setCustomerExists(SimpleDeserializers.deserializePrimitiveBoolean(parser));
            } else if ("region".equals(name)) {
                value.setRegion(SimpleDeserializers.deserializeString(parser));
            } else if ("retailUrl".equals(name)) {
                value.setRetailUrl(SimpleDeserializers.deserializeString(parser));
            } else if ("marketplaceAtSignup".equals(name)) {
                value.setMarketplaceAtSignup(SimpleDeserializers.deserializeString(parser));
            } else if ("countryAtSignup".equals(name)) {
                value.setCountryAtSignup(SimpleDeserializers.deserializeString(parser));
            } else {
                // Skips the whole value, so the loop's next token is the following key or the
                // outer closing brace. Take {"x":{"y":1},"z":…}: without the skip, the inner
                // END_OBJECT would end the loop early.
                parser.skipChildren();
            }
        }
        return value;
    }
}
