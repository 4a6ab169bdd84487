package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.BulkResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Stateless reader for BulkResponse that keeps only "errorMap".
 */
public class BulkResponseDeserializer implements JsonDeserializer<BulkResponse>
{
   public static final JsonDeserializer<BulkResponse> INSTANCE = new BulkResponseDeserializer();

   private BulkResponseDeserializer()
   {
   }
   
   /**
    * Only null or START_OBJECT is accepted here; any other token throws. An empty object returns a
    * BulkResponse with no setter called.
    */
   @Override @CheckForNull
   public BulkResponse deserialize(JsonParser p) throws IOException
   {
      JsonToken t = p.getCurrentToken();
      BulkResponse o;
      if (t == JsonToken.VALUE_NULL) {
         o = null;
      } else {
         if (t != JsonToken.START_OBJECT) throw new JsonParseException("Expected start of object, got " + t, p.getTokenLocation());
         o = new BulkResponse();
         while (p.nextToken() != JsonToken.END_OBJECT) {
            if (p.getCurrentToken() != JsonToken.FIELD_NAME) throw new JsonParseException("Expected field name, got " + t, p.getTokenLocation());
            String f = p.getCurrentName();
            // Moving onto the value lets the nested reader start on its first token. Input that
            // ends right after a key is rejected here.
            if (p.nextToken() == null) throw new JsonParseException("Unexpected end of input", p.getTokenLocation());
            if ("errorMap".equals(f)) {
               o.setErrorMap(ErrorMapDeserializer.INSTANCE.deserialize(p));
            } else {
               // skipChildren passes over a whole nested object or array and does nothing on a
               // scalar, so unknown keys of any shape are ignored.
               p.skipChildren();
            }
         }
      }
      return o;
   }
}
