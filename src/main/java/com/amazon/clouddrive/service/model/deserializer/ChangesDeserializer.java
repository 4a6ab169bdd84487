package com.amazon.clouddrive.service.model.deserializer;

import com.amazon.clouddrive.service.model.Changes;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Stateless reader for Changes with keys "reset", "checkpoint" and "nodes".
 */
public class ChangesDeserializer implements JsonDeserializer<Changes>
{
   public static final JsonDeserializer<Changes> INSTANCE = new ChangesDeserializer();

   private ChangesDeserializer()
   {
   }
   
   @Override @CheckForNull
   public Changes deserialize(JsonParser p) throws IOException
   {
      JsonToken t = p.getCurrentToken();
      Changes o;
      if (t == JsonToken.VALUE_NULL) {
         o = null;
      } else {
         if (t != JsonToken.START_OBJECT) throw new JsonParseException("Expected start of object, got " + t, p.getTokenLocation());
         o = new Changes();
         while (p.nextToken() != JsonToken.END_OBJECT) {
            if (p.getCurrentToken() != JsonToken.FIELD_NAME) throw new JsonParseException("Expected field name, got " + t, p.getTokenLocation());
            String f = p.getCurrentName();
            if (p.nextToken() == null) throw new JsonParseException("Unexpected end of input", p.getTokenLocation());
            if ("reset".equals(f)) {
               // reset goes through the primitive boolean reader, unlike the string and list
               // fields beside it.
               o.setReset(SimpleDeserializers.deserializePrimitiveBoolean(p));
            } else if ("checkpoint".equals(f)) {
               o.setCheckpoint(SimpleDeserializers.deserializeString(p));
            } else if ("nodes".equals(f)) {
               // NodeInfoListDeserializer starts on the token after the key. It must leave the
               // parser on the list's last token so the loop's nextToken lands on the next key.
               o.setNodes(NodeInfoListDeserializer.INSTANCE.deserialize(p));
            } else {
               p.skipChildren();
            }
         }
      }
      return o;
   }
}
