/*
 * Writes a ListTrashResponse as a JSON object with one "data" field holding the nodes written by
 * NodeInfoListSerializer, or a JSON null for a null response.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.ListTrashResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON Serializer for ListTrashResponse
 */
public class ListTrashResponseSerializer implements JsonSerializer<ListTrashResponse> {

  public static final JsonSerializer<ListTrashResponse> INSTANCE =
      new ListTrashResponseSerializer();

  private ListTrashResponseSerializer() {
  }

  public final void serialize(@CheckForNull ListTrashResponse instance, JsonGenerator jgen) throws IOException {
    if (instance == null) {
      jgen.writeNull();
    } else {
      jgen.writeStartObject();
      // The shape matches the output of ListNodeResponseSerializer: one "data" key holding an
      // array of nodes.
      jgen.writeFieldName("data");
      com.amazon.clouddrive.service.model.serializer.NodeInfoListSerializer
          .INSTANCE.serialize(instance.getData(), jgen);


      jgen.writeEndObject();
    }
  }
}
