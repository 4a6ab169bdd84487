/*
 * Reads one JSON value from a Jackson 1 streaming parser into a GetServicePlansRequest, taking
 * only the boolean filter member and passing over all others. JSON null gives null, and a token
 * that does not open an object throws JsonParseException. The stateless INSTANCE is shared by
 * callers.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.GetServicePlansRequest;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GetServicePlansRequestDeserializer implements JsonDeserializer<GetServicePlansRequest> {
  public static final JsonDeserializer<GetServicePlansRequest> INSTANCE = 
      new GetServicePlansRequestDeserializer();

  private GetServicePlansRequestDeserializer() {}

  @Override
  public GetServicePlansRequest deserialize(JsonParser jp) throws IOException {
    // The caller must have advanced the parser onto this value; the current token is read, not
    // fetched.
    JsonToken token = jp.getCurrentToken();
    GetServicePlansRequest getServicePlansRequest = null;
    // This method has no @CheckForNull, yet a JSON null still returns null, so callers must handle
    // it.
    if (token == JsonToken.VALUE_NULL) {
      getServicePlansRequest = null;
    } else if (token != JsonToken.START_OBJECT) {
      throw new JsonParseException("Expected start of object, got " + token, jp.getTokenLocation());
    } else {
      getServicePlansRequest = new GetServicePlansRequest();
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
          throw new JsonParseException("Expected field name, got " + token, jp.getTokenLocation());
        }
        String fieldName = jp.getCurrentName();
        // Moves onto the member's value and fails if the input stops between name and value.
        if (jp.nextToken() == null) {
          throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
        }
        if ("filter".equals(fieldName)) {
          // The boolean reader is given the parser on the value token, so for {"filter":true} it
          // sees VALUE_TRUE.
          getServicePlansRequest.setFilter(SimpleDeserializers.deserializeBoolean(jp));
        } else {
          jp.skipChildren();
        }
      }
    }
    return getServicePlansRequest;
  }
}
