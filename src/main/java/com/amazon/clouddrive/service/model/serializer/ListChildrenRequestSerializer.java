/*
 * Writes a ListChildrenRequest as a JSON object with the string fields assetMapping, id and
 * tempLink, in that order, or a JSON null when the request itself is null.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.ListChildrenRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON Serializer for ListChildrenRequest
 */
public class ListChildrenRequestSerializer implements JsonSerializer<ListChildrenRequest> {

  public static final JsonSerializer<ListChildrenRequest> INSTANCE =
      new ListChildrenRequestSerializer();

  private ListChildrenRequestSerializer() {
  }

  public final void serialize(@CheckForNull ListChildrenRequest instance, JsonGenerator jgen) throws IOException {
    if (instance == null) {
      jgen.writeNull();
    } else {
      // Each field name is followed by exactly one value write, which Jackson requires before the
      // next name or the closing brace.
      jgen.writeStartObject();
      jgen.writeFieldName("assetMapping");
      SimpleSerializers.serializeString(instance.getAssetMapping(), jgen);


      jgen.writeFieldName("id");
      SimpleSerializers.serializeString(instance.getId(), jgen);


      jgen.writeFieldName("tempLink");
      SimpleSerializers.serializeString(instance.getTempLink(), jgen);


      jgen.writeEndObject();
    }
  }
}
