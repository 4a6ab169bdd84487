/*
 * Writes a list of strings as a JSON array, one element per item in list order, each written by
 * SimpleSerializers.serializeString; a null list is written as a JSON null.
 */
package com.amazon.clouddrive.service.model.serializer;

import java.io.IOException;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

public class IncludeInResponseListSerializer implements JsonSerializer<List<String>> {

  public static final JsonSerializer<List<String>> INSTANCE =
      new IncludeInResponseListSerializer();

  private IncludeInResponseListSerializer() {}

  @Override
  public void serialize(@CheckForNull List<String> instance, JsonGenerator jgen)
      throws IOException {
    if (instance == null) {
      jgen.writeNull();
    } else {
      // An empty list still produces an empty array [] rather than null, so the output keeps an
      // absent list apart from an empty one.
      jgen.writeStartArray();
      for (String item : instance) {
        SimpleSerializers.serializeString(item, jgen);
      }
      jgen.writeEndArray();
    }
  }
}
