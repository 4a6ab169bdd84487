/*
 * Writes a ListPropertiesRequest as a JSON object with the string fields owner and then id, or a
 * JSON null for a null request.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.ListPropertiesRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON Serializer for ListPropertiesRequest
 */
public class ListPropertiesRequestSerializer implements JsonSerializer<ListPropertiesRequest> {

  public static final JsonSerializer<ListPropertiesRequest> INSTANCE =
      new ListPropertiesRequestSerializer();

  private ListPropertiesRequestSerializer() {
  }

  public final void serialize(@CheckForNull ListPropertiesRequest instance, JsonGenerator jgen) throws IOException {
    if (instance == null) {
      jgen.writeNull();
    } else {
      // This opens the object that the writeEndObject below closes; an IOException thrown between
      // the two leaves the generator in the middle of the object.
      jgen.writeStartObject();
      jgen.writeFieldName("owner");
      SimpleSerializers.serializeString(instance.getOwner(), jgen);


      jgen.writeFieldName("id");
      SimpleSerializers.serializeString(instance.getId(), jgen);


      jgen.writeEndObject();
    }
  }
}
