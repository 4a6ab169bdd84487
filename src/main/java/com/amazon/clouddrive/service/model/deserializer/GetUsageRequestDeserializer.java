/*
 * Checks that a JSON value is an object and returns an empty GetUsageRequest for it, reading past
 * every member without keeping any. JSON null returns null, and any other non-object token throws
 * JsonParseException.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.GetUsageRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GetUsageRequestDeserializer implements JsonDeserializer<GetUsageRequest> {
  public static final JsonDeserializer<GetUsageRequest> INSTANCE = new GetUsageRequestDeserializer();

  private GetUsageRequestDeserializer() {}

  @Override
  @CheckForNull
  public GetUsageRequest deserialize(JsonParser jp) throws IOException {
    // The parser must already sit on the value; this reads the current token and does not advance.
    JsonToken token = jp.getCurrentToken();
    GetUsageRequest getUsageRequest = null;
    if (token == JsonToken.VALUE_NULL) {
      getUsageRequest = null;
    } else if (token != JsonToken.START_OBJECT) {
      throw new JsonParseException("Expected start of object, got " + token, jp.getTokenLocation());
    } else {
      getUsageRequest = new GetUsageRequest();
      // Each pass takes one name and value pair; for {} the first nextToken is END_OBJECT and the
      // result has no fields set.
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
          throw new JsonParseException("Expected field name, got " + token, jp.getTokenLocation());
        }
        jp.getCurrentName();
        if (jp.nextToken() == null) {
          throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
        }
        // Passes over the value whole, so nested members such as {"a":{"b":1}} do not end the loop
        // early.
        jp.skipChildren();
      }
    }
    return getUsageRequest;
  }
}
