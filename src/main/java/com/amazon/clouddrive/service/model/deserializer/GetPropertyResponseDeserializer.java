/*
 * Reads one JSON value from a Jackson 1 streaming parser into a GetPropertyResponse, taking the
 * value and key strings and passing over other members. JSON null gives null, and a token that
 * does not open an object throws JsonParseException. The stateless INSTANCE is the only way to get
 * one.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.GetPropertyResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GetPropertyResponseDeserializer implements JsonDeserializer<GetPropertyResponse> {
  public static final JsonDeserializer<GetPropertyResponse> INSTANCE = new GetPropertyResponseDeserializer();

  private GetPropertyResponseDeserializer() {}

  @Override
  @CheckForNull
  public GetPropertyResponse deserialize(JsonParser jp) throws IOException {
    JsonToken token = jp.getCurrentToken();
    GetPropertyResponse propertyResponse = null;
    // Returns null without consuming anything more, leaving the parser on the VALUE_NULL token.
    if (token == JsonToken.VALUE_NULL) {
      propertyResponse = null;
    } else if (token != JsonToken.START_OBJECT) {
      throw new JsonParseException("Expected start of object, got " + token, jp.getTokenLocation());
    } else {
      propertyResponse = new GetPropertyResponse();
      // Each pass handles one name and value pair; for {"key":"k","value":"v"} it runs twice and
      // stops at the closing brace.
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
          throw new JsonParseException("Expected field name, got " + token, jp.getTokenLocation());
        }
        String fieldName = jp.getCurrentName();
        if (jp.nextToken() == null) {
          throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
        }
        // A repeated member calls the setter again with the later value.
        if ("value".equals(fieldName)) {
          propertyResponse.setValue(SimpleDeserializers.deserializeString(jp));
        } else if ("key".equals(fieldName)) {
          propertyResponse.setKey(SimpleDeserializers.deserializeString(jp));
        } else {
          // Skips nested objects or arrays whole, so the next nextToken lands on a field name or
          // the closing brace.
          jp.skipChildren();
        }
      }
    }
    return propertyResponse;
  }
}
