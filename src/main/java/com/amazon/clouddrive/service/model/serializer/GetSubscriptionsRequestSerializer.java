/*
 * Writes a GetSubscriptionsRequest as a JSON object with a single "include" field, whose value
 * comes from the shared list serializer's singleton; a null request is written as a JSON null
 * instead of an object.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.GetSubscriptionsRequest;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON Serializer for GetSubscriptionsRequest
 */
public class GetSubscriptionsRequestSerializer
    implements JsonSerializer<GetSubscriptionsRequest> {

  /**
   * Shared singleton; the private constructor below means this is the only instance, and callers
   * reach it through the JsonSerializer interface.
   */
  public static final JsonSerializer<GetSubscriptionsRequest> INSTANCE =
      new GetSubscriptionsRequestSerializer();

  private GetSubscriptionsRequestSerializer() {
  }
  
  public void serialize(GetSubscriptionsRequest instance, JsonGenerator jgen) throws IOException {
    if (instance == null) {
      jgen.writeNull();
    } else {
      jgen.writeStartObject();
      jgen.writeFieldName("include");
      com.amazon.clouddrive.service.model.serializer.IncludeInResponseListSerializer
          .INSTANCE.serialize(instance.getInclude(), jgen);
      
      
      jgen.writeEndObject();
    }
  }
}
