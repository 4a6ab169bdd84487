/*
 * Writes a ListNodeRequest as a JSON object with the string fields tempLink and then assetMapping,
 * or a JSON null for a null request; both values go through SimpleSerializers.serializeString.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.ListNodeRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON Serializer for ListNodeRequest
 */
public class ListNodeRequestSerializer implements JsonSerializer<ListNodeRequest> {

  /**
   * Single shared instance; the private constructor below stops any other instance from being
   * created.
   */
  public static final JsonSerializer<ListNodeRequest> INSTANCE =
      new ListNodeRequestSerializer();

  private ListNodeRequestSerializer() {
  }

  public final void serialize(@CheckForNull ListNodeRequest instance, JsonGenerator jgen)
      throws IOException {
    if (instance == null) {
      jgen.writeNull();
    } else {
      jgen.writeStartObject();
      jgen.writeFieldName("tempLink");
      SimpleSerializers.serializeString(instance.getTempLink(), jgen);


      jgen.writeFieldName("assetMapping");
      SimpleSerializers.serializeString(instance.getAssetMapping(), jgen);


      jgen.writeEndObject();
    }
  }
}
