/*
 * Writes a ListNodeResponse as a JSON object whose only field, "data", holds the node list written
 * by NodeInfoListSerializer, which in turn writes each entry with NodeInfoSerializer; a null
 * response is written as a JSON null.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.ListNodeResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON Serializer for ListNodeResponse
 */
public class ListNodeResponseSerializer implements JsonSerializer<ListNodeResponse> {

  public static final JsonSerializer<ListNodeResponse> INSTANCE =
      new ListNodeResponseSerializer();

  private ListNodeResponseSerializer() {
  }

  public final void serialize(@CheckForNull ListNodeResponse instance, JsonGenerator jgen)
      throws IOException {
    if (instance == null) {
      jgen.writeNull();
    } else {
      jgen.writeStartObject();
      // ListTrashResponseSerializer writes this same single-field shape.
      jgen.writeFieldName("data");
      com.amazon.clouddrive.service.model.serializer.NodeInfoListSerializer
          .INSTANCE.serialize(instance.getData(), jgen);


      jgen.writeEndObject();
    }
  }
}
