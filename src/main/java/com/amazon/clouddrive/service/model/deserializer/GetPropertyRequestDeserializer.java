/*
 * Reads one JSON value from a Jackson 1 streaming parser into a GetPropertyRequest, filling its
 * key, id and owner strings and passing over any other member. A JSON null yields null, and any
 * other token that does not open an object raises JsonParseException. The class holds no state, so
 * callers share INSTANCE.
 */
package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.GetPropertyRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class GetPropertyRequestDeserializer implements JsonDeserializer<GetPropertyRequest> {
  public static final JsonDeserializer<GetPropertyRequest> INSTANCE = new GetPropertyRequestDeserializer();

  private GetPropertyRequestDeserializer() {}

  @Override
  @CheckForNull
  public GetPropertyRequest deserialize(JsonParser jp) throws IOException {
    // Reads the current token without advancing, so the caller must already have moved the parser
    // onto this value.
    JsonToken token = jp.getCurrentToken();
    GetPropertyRequest propertyRequest = null;
    if (token == JsonToken.VALUE_NULL) {
      propertyRequest = null;
    } else if (token != JsonToken.START_OBJECT) {
      throw new JsonParseException("Expected start of object, got " + token, jp.getTokenLocation());
    } else {
      propertyRequest = new GetPropertyRequest();
      // Runs until the closing brace and leaves the parser on that END_OBJECT for the caller; if
      // input ends early, nextToken gives null, which then fails the field-name check.
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
          throw new JsonParseException("Expected field name, got " + token, jp.getTokenLocation());
        }
        String fieldName = jp.getCurrentName();
        // Steps from the name onto its value, so each branch below starts on the value's first
        // token.
        if (jp.nextToken() == null) {
          throw new JsonParseException("Unexpected end of input", jp.getTokenLocation());
        }
        if ("key".equals(fieldName)) {
          propertyRequest.setKey(SimpleDeserializers.deserializeString(jp));
        } else if ("id".equals(fieldName)) {
          propertyRequest.setId(SimpleDeserializers.deserializeString(jp));
        } else if ("owner".equals(fieldName)) {
          propertyRequest.setOwner(SimpleDeserializers.deserializeString(jp));
        } else {
          // An unknown member is dropped: for an object or array value this jumps to its matching
          // end token, and for a scalar it does nothing, so "extra":{"a":1} is passed over whole.
          jp.skipChildren();
        }
      }
    }
    return propertyRequest;
  }
}
