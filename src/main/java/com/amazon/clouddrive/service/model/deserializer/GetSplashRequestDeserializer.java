/*
 * Reads one JSON value from a Jackson 1 streaming parser into a GetSplashRequest, taking the
 * language and deviceType strings and passing over other members. JSON null returns null, and any
 * token that does not open an object throws JsonParseException. INSTANCE is the single shared,
 * stateless reader.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.GetSplashRequest;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GetSplashRequestDeserializer implements JsonDeserializer<GetSplashRequest> {
  public static final JsonDeserializer<GetSplashRequest> INSTANCE = 
      new GetSplashRequestDeserializer();

  private GetSplashRequestDeserializer() {}

  @Override
  public GetSplashRequest deserialize(JsonParser jp) throws IOException {
    JsonToken token = jp.getCurrentToken();
    GetSplashRequest getSplashRequest = null;
    // Nothing more is consumed for a null, so the parser stays on VALUE_NULL.
    if (token == JsonToken.VALUE_NULL) {
      getSplashRequest = null;
    } else if (token != JsonToken.START_OBJECT) {
      throw new JsonParseException("Expected start of object, got " + token, jp.getTokenLocation());
    } else {
      getSplashRequest = new GetSplashRequest();
      // Stops on the closing brace, leaving the parser there for the caller; early end of input
      // makes nextToken return null and trips the field-name check.
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
          throw new JsonParseException("Expected field name, got " + token, jp.getTokenLocation());
        }
        String fieldName = jp.getCurrentName();
        if (jp.nextToken() == null) {
          throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
        }
        // Names are matched case-sensitively, so "DeviceType" would fall through to the skip
        // branch.
        if ("language".equals(fieldName)) {
          getSplashRequest.setLanguage(SimpleDeserializers.deserializeString(jp));
        } else if ("deviceType".equals(fieldName)) {
          getSplashRequest.setDeviceType(SimpleDeserializers.deserializeString(jp));
        } else {
          // A nested object or array under an unknown name is skipped up to its matching end
          // token.
          jp.skipChildren();
        }
      }
    }
    return getSplashRequest;
  }
}
