/*
 * Checks that a JSON value is an object and returns an empty GetQuotaRequest for it, reading past
 * every member without keeping any. JSON null returns null; any other non-object token throws
 * JsonParseException.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.GetQuotaRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GetQuotaRequestDeserializer implements JsonDeserializer<GetQuotaRequest> {
  public static final JsonDeserializer<GetQuotaRequest> INSTANCE = new GetQuotaRequestDeserializer();

  private GetQuotaRequestDeserializer() {}

  @Override
  @CheckForNull
  public GetQuotaRequest deserialize(JsonParser jp) throws IOException {
    JsonToken token = jp.getCurrentToken();
    GetQuotaRequest getQuotaRequest = null;
    // The parser is not advanced here, so it stays on VALUE_NULL.
    if (token == JsonToken.VALUE_NULL) {
      getQuotaRequest = null;
    } else if (token != JsonToken.START_OBJECT) {
      throw new JsonParseException("Expected start of object, got " + token, jp.getTokenLocation());
    } else {
      getQuotaRequest = new GetQuotaRequest();
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
          throw new JsonParseException("Expected field name, got " + token, jp.getTokenLocation());
        }
        jp.getCurrentName();
        // Input that ends right after a field name is reported here rather than by the loop.
        if (jp.nextToken() == null) {
          throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
        }
        // Skips each value whole, so input such as {"a":[1,2],"b":{}} still leaves the parser on
        // the outer END_OBJECT.
        jp.skipChildren();
      }
    }
    return getQuotaRequest;
  }
}
