package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.BulkTrashRestoreRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Stateless reader for BulkTrashRestoreRequest with keys "value", "op" and "recurse". The order of
 * keys in the input does not matter.
 */
public class BulkTrashRestoreRequestDeserializer implements JsonDeserializer<BulkTrashRestoreRequest>
{
   public static final JsonDeserializer<BulkTrashRestoreRequest> INSTANCE = new BulkTrashRestoreRequestDeserializer();

   private BulkTrashRestoreRequestDeserializer()
   {
   }
   
   /**
    * This leaves the parser on the object's END_OBJECT, so a caller reading a list of these must
    * call nextToken before the next element.
    */
   @Override @CheckForNull
   public BulkTrashRestoreRequest deserialize(JsonParser p) throws IOException
   {
      JsonToken t = p.getCurrentToken();
      BulkTrashRestoreRequest o;
      if (t == JsonToken.VALUE_NULL) {
         o = null;
      } else {
         if (t != JsonToken.START_OBJECT) throw new JsonParseException("Expected start of object, got " + t, p.getTokenLocation());
         o = new BulkTrashRestoreRequest();
         while (p.nextToken() != JsonToken.END_OBJECT) {
            if (p.getCurrentToken() != JsonToken.FIELD_NAME) throw new JsonParseException("Expected field name, got " + t, p.getTokenLocation());
            String f = p.getCurrentName();
            if (p.nextToken() == null) throw new JsonParseException("Unexpected end of input", p.getTokenLocation());
            // "value" is a nested list read by BulkOperationIdListDeserializer, which starts on
            // the token after the key.
            if ("value".equals(f)) {
               o.setValue(BulkOperationIdListDeserializer.INSTANCE.deserialize(p));
            } else if ("op".equals(f)) {
               o.setOp(SimpleDeserializers.deserializeString(p));
            } else if ("recurse".equals(f)) {
               o.setRecurse(SimpleDeserializers.deserializeString(p));
            } else {
               // Unknown keys are skipped whole, including nested objects and arrays.
               p.skipChildren();
            }
         }
      }
      return o;
   }
}
