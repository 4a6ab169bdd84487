package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.BulkPurgeRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Stateless reader for BulkPurgeRequest. The private constructor makes INSTANCE the only copy, and
 * since it holds no fields it can be shared.
 */
public class BulkPurgeRequestDeserializer implements JsonDeserializer<BulkPurgeRequest>
{
   public static final JsonDeserializer<BulkPurgeRequest> INSTANCE = new BulkPurgeRequestDeserializer();

   private BulkPurgeRequestDeserializer()
   {
   }
   
   /**
    * The parser must sit on the value's first token. A JSON null returns null without advancing;
    * otherwise reading ends on the object's own END_OBJECT.
    */
   @Override @CheckForNull
   public BulkPurgeRequest deserialize(JsonParser p) throws IOException
   {
      JsonToken t = p.getCurrentToken();
      BulkPurgeRequest o;
      if (t == JsonToken.VALUE_NULL) {
         o = null;
      } else {
         if (t != JsonToken.START_OBJECT) throw new JsonParseException("Expected start of object, got " + t, p.getTokenLocation());
         o = new BulkPurgeRequest();
         while (p.nextToken() != JsonToken.END_OBJECT) {
            if (p.getCurrentToken() != JsonToken.FIELD_NAME) throw new JsonParseException("Expected field name, got " + t, p.getTokenLocation());
            String f = p.getCurrentName();
            if (p.nextToken() == null) throw new JsonParseException("Unexpected end of input", p.getTokenLocation());
            // A repeated key calls the setter again, so the last value wins.
            if ("recurse".equals(f)) {
               o.setRecurse(SimpleDeserializers.deserializeString(p));
            } else if ("nodeIds".equals(f)) {
               o.setNodeIds(BulkOperationIdListDeserializer.INSTANCE.deserialize(p));
            } else {
               p.skipChildren();
            }
         }
      }
      return o;
   }
}
