/*
 * Writes a list of NodeInfo as a JSON array, one element per item in list order, each written by
 * NodeInfoSerializer, or a JSON null for a null list; ListNodeResponseSerializer and
 * ListTrashResponseSerializer both use it for their "data" field.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.NodeInfo;

import java.io.IOException;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON Serializer for NodeInfo List
 */
public class NodeInfoListSerializer implements JsonSerializer<List<NodeInfo>> {

  public static final JsonSerializer<List<NodeInfo>> INSTANCE =
      new NodeInfoListSerializer();

  private NodeInfoListSerializer() {
  }

  public void serialize(@CheckForNull List<NodeInfo> instance, JsonGenerator jgen)
      throws IOException {
    if (instance == null) {
      jgen.writeNull();
    } else {
      // An empty list produces [] rather than null.
      jgen.writeStartArray();
      for (NodeInfo item : instance) {
        NodeInfoSerializer.INSTANCE.serialize(item, jgen);
      }
      jgen.writeEndArray();
    }
  }
}
