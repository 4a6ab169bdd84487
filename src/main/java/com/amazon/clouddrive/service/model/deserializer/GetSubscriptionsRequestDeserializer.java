/*
 * Reads one JSON value from a Jackson 1 streaming parser into a GetSubscriptionsRequest, handing
 * the include member to IncludeInResponseListDeserializer and passing over every other member.
 * JSON null gives null; a token that does not open an object throws JsonParseException. Callers
 * use the shared INSTANCE.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.GetSubscriptionsRequest;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GetSubscriptionsRequestDeserializer implements JsonDeserializer<GetSubscriptionsRequest> {
  public static final JsonDeserializer<GetSubscriptionsRequest> INSTANCE = new GetSubscriptionsRequestDeserializer();

  private GetSubscriptionsRequestDeserializer() {}

  @Override
  public GetSubscriptionsRequest deserialize(JsonParser jp) throws IOException {
    // Reads the current token only, so the caller must already have positioned the parser on this
    // value.
    JsonToken token = jp.getCurrentToken();
    GetSubscriptionsRequest getSubscriptionsRequest = null;
    if (token == JsonToken.VALUE_NULL) {
      getSubscriptionsRequest = null;
    } else if (token != JsonToken.START_OBJECT) {
      throw new JsonParseException("Expected start of object, got " + token, jp.getTokenLocation());
    } else {
      getSubscriptionsRequest = new GetSubscriptionsRequest();
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
          throw new JsonParseException("Expected field name, got " + token, jp.getTokenLocation());
        }
        String fieldName = jp.getCurrentName();
        // Steps onto the member's value and fails if input ends right after its name.
        if (jp.nextToken() == null) {
          throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
        }
        if ("include".equals(fieldName)) {
          // The list reader starts on the value's first token and must stop on its last one,
          // because the loop's next nextToken expects a field name or the closing brace.
          getSubscriptionsRequest.setInclude(IncludeInResponseListDeserializer.INSTANCE.deserialize(jp));
        } else {
          // Other members are skipped whole, nested content included.
          jp.skipChildren();
        }
      }
    }
    return getSubscriptionsRequest;
  }
}
