package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.CancelSubscriptionResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Reads a CancelSubscriptionResponse but keeps no field. Every key is skipped, so the result is
 * always either null or an empty instance.
 */
public class CancelSubscriptionResponseDeserializer implements JsonDeserializer<CancelSubscriptionResponse>
{
   public static final JsonDeserializer<CancelSubscriptionResponse> INSTANCE = new CancelSubscriptionResponseDeserializer();

   private CancelSubscriptionResponseDeserializer()
   {
   }
   
   @Override @CheckForNull
   public CancelSubscriptionResponse deserialize(JsonParser p) throws IOException
   {
      JsonToken t = p.getCurrentToken();
      CancelSubscriptionResponse o;
      if (t == JsonToken.VALUE_NULL) {
         o = null;
      } else {
         if (t != JsonToken.START_OBJECT) throw new JsonParseException("Expected start of object, got " + t, p.getTokenLocation());
         o = new CancelSubscriptionResponse();
         while (p.nextToken() != JsonToken.END_OBJECT) {
            if (p.getCurrentToken() != JsonToken.FIELD_NAME) throw new JsonParseException("Expected field name, got " + t, p.getTokenLocation());
            // The name is read but not used; the loop only checks structure.
            p.getCurrentName();
            if (p.nextToken() == null) throw new JsonParseException("Unexpected end of input", p.getTokenLocation());
            // Skipping nested values whole keeps the loop at this object's level, so the
            // END_OBJECT it stops on is this object's own.
            p.skipChildren();
         }
      }
      return o;
   }
}
