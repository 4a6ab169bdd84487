/*
 * Writes a GetSubscriptionsResponse as a JSON object with one "subscriptionsList" field, handing
 * that field's value to the list serializer's singleton; a null response is written as a JSON null
 * instead of an object.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.GetSubscriptionsResponse;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON Serializer for GetSubscriptionsResponse
 */
public class GetSubscriptionsResponseSerializer
    implements JsonSerializer<GetSubscriptionsResponse> {

  public static final JsonSerializer<GetSubscriptionsResponse> INSTANCE =
      new GetSubscriptionsResponseSerializer();

  private GetSubscriptionsResponseSerializer() {
  }
  
  public void serialize(GetSubscriptionsResponse instance, JsonGenerator jgen) throws IOException {
    if (instance == null) {
      jgen.writeNull();
    } else {
      jgen.writeStartObject();
      // The name has to be written before delegating, because the delegate writes only the value
      // that Jackson pairs with this pending field name.
      jgen.writeFieldName("subscriptionsList");
      com.amazon.clouddrive.service.model.serializer.SubscriptionsListSerializer
          .INSTANCE.serialize(instance.getSubscriptionsList(), jgen);
      
      
      jgen.writeEndObject();
    }
  }
}
