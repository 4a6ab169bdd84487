package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.ChangesRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Stateless reader for ChangesRequest.
 */
public class ChangesRequestDeserializer implements JsonDeserializer<ChangesRequest>
{
   public static final JsonDeserializer<ChangesRequest> INSTANCE = new ChangesRequestDeserializer();

   private ChangesRequestDeserializer()
   {
   }
   
   @Override @CheckForNull
   public ChangesRequest deserialize(JsonParser p) throws IOException
   {
      JsonToken t = p.getCurrentToken();
      ChangesRequest o;
      if (t == JsonToken.VALUE_NULL) {
         o = null;
      } else {
         if (t != JsonToken.START_OBJECT) throw new JsonParseException("Expected start of object, got " + t, p.getTokenLocation());
         o = new ChangesRequest();
         // Each pass reads one key and its value. If input runs out before END_OBJECT, nextToken
         // gives null, which fails the field-name check and throws.
         while (p.nextToken() != JsonToken.END_OBJECT) {
            if (p.getCurrentToken() != JsonToken.FIELD_NAME) throw new JsonParseException("Expected field name, got " + t, p.getTokenLocation());
            String f = p.getCurrentName();
            if (p.nextToken() == null) throw new JsonParseException("Unexpected end of input", p.getTokenLocation());
            // includePurged and limit are read as strings, while chunkSize and maxNodes are read
            // as integers. Changing a reader here must match the setter's parameter type.
            if ("includePurged".equals(f)) {
               o.setIncludePurged(SimpleDeserializers.deserializeString(p));
            } else if ("chunkSize".equals(f)) {
               o.setChunkSize(SimpleDeserializers.deserializeInteger(p));
            } else if ("checkpoint".equals(f)) {
               o.setCheckpoint(SimpleDeserializers.deserializeString(p));
            } else if ("maxNodes".equals(f)) {
               o.setMaxNodes(SimpleDeserializers.deserializeInteger(p));
            } else if ("limit".equals(f)) {
               o.setLimit(SimpleDeserializers.deserializeString(p));
            } else {
               // Unknown keys are skipped whole.
               p.skipChildren();
            }
         }
      }
      return o;
   }
}
