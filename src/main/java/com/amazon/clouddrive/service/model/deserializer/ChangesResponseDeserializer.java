package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.ChangesResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Stateless reader for ChangesResponse that keeps only "contentEncoding", read as a string.
 */
public class ChangesResponseDeserializer implements JsonDeserializer<ChangesResponse>
{
   public static final JsonDeserializer<ChangesResponse> INSTANCE = new ChangesResponseDeserializer();

   private ChangesResponseDeserializer()
   {
   }
   
   /**
    * A JSON null yields null. An object without contentEncoding yields a response whose setter was
    * never called.
    */
   @Override @CheckForNull
   public ChangesResponse deserialize(JsonParser p) throws IOException
   {
      JsonToken t = p.getCurrentToken();
      ChangesResponse o;
      if (t == JsonToken.VALUE_NULL) {
         o = null;
      } else {
         if (t != JsonToken.START_OBJECT) throw new JsonParseException("Expected start of object, got " + t, p.getTokenLocation());
         o = new ChangesResponse();
         while (p.nextToken() != JsonToken.END_OBJECT) {
            if (p.getCurrentToken() != JsonToken.FIELD_NAME) throw new JsonParseException("Expected field name, got " + t, p.getTokenLocation());
            String f = p.getCurrentName();
            if (p.nextToken() == null) throw new JsonParseException("Unexpected end of input", p.getTokenLocation());
            if ("contentEncoding".equals(f)) {
               o.setContentEncoding(SimpleDeserializers.deserializeString(p));
            } else {
               // Other keys are skipped whole, whatever their shape.
               p.skipChildren();
            }
         }
      }
      return o;
   }
}
