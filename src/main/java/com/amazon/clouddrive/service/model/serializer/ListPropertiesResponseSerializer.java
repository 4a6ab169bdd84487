/*
 * Writes a ListPropertiesResponse as a JSON object with a "data" map, written by
 * PropertyMapSerializer, and a numeric "count", or a JSON null for a null response.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.ListPropertiesResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON Serializer for ListPropertiesResponse
 */
public class ListPropertiesResponseSerializer implements JsonSerializer<ListPropertiesResponse> {

  public static final JsonSerializer<ListPropertiesResponse> INSTANCE =
      new ListPropertiesResponseSerializer();

  private ListPropertiesResponseSerializer() {
  }

  public final void serialize(@CheckForNull ListPropertiesResponse instance, JsonGenerator jgen) throws IOException {
    if (instance == null) {
      jgen.writeNull();
    } else {
      jgen.writeStartObject();
      jgen.writeFieldName("data");
      com.amazon.clouddrive.service.model.serializer.PropertyMapSerializer.INSTANCE.serialize(
          instance.getData(), jgen);


      jgen.writeFieldName("count");
      // count is taken from getCount as a primitive long and passed to serializePrimitiveLong, so
      // it has no null case; nothing here checks it against the size of data.
      SimpleSerializers.serializePrimitiveLong(instance.getCount(), jgen);


      jgen.writeEndObject();
    }
  }
}
