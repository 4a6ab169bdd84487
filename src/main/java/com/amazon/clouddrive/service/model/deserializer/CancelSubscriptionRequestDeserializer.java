package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.CancelSubscriptionRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Stateless reader for CancelSubscriptionRequest.
 */
public class CancelSubscriptionRequestDeserializer implements JsonDeserializer<CancelSubscriptionRequest>
{
   public static final JsonDeserializer<CancelSubscriptionRequest> INSTANCE = new CancelSubscriptionRequestDeserializer();

   private CancelSubscriptionRequestDeserializer()
   {
   }
   
   /**
    * Returns null only for a JSON null. A start token that is not an object throws
    * JsonParseException with the token location.
    */
   @Override @CheckForNull
   public CancelSubscriptionRequest deserialize(JsonParser p) throws IOException
   {
      JsonToken t = p.getCurrentToken();
      CancelSubscriptionRequest o;
      if (t == JsonToken.VALUE_NULL) {
         o = null;
      } else {
         if (t != JsonToken.START_OBJECT) throw new JsonParseException("Expected start of object, got " + t, p.getTokenLocation());
         o = new CancelSubscriptionRequest();
         while (p.nextToken() != JsonToken.END_OBJECT) {
            if (p.getCurrentToken() != JsonToken.FIELD_NAME) throw new JsonParseException("Expected field name, got " + t, p.getTokenLocation());
            String f = p.getCurrentName();
            // A null token here means the input ended after a key, with no value.
            if (p.nextToken() == null) throw new JsonParseException("Unexpected end of input", p.getTokenLocation());
            // refundPercent is read as a double and the other two keys as strings. A key that
            // appears twice keeps its last value.
            if ("refundPercent".equals(f)) {
               o.setRefundPercent(SimpleDeserializers.deserializeDouble(p));
            } else if ("cancelReason".equals(f)) {
               o.setCancelReason(SimpleDeserializers.deserializeString(p));
            } else if ("subscriptionId".equals(f)) {
               o.setSubscriptionId(SimpleDeserializers.deserializeString(p));
            } else {
               p.skipChildren();
            }
         }
      }
      return o;
   }
}
