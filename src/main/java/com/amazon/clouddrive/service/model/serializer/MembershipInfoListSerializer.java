/*
 * Writes a list of MembershipInfo as a JSON array, with each element written in order by
 * MembershipInfoSerializer; a null list is written as JSON null and an empty list as [].
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.MembershipInfo;

import java.io.IOException;
import java.util.List;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON Serializer for MembershipInfo List
 */
public class MembershipInfoListSerializer implements JsonSerializer<List<MembershipInfo>> {

  public static final JsonSerializer<List<MembershipInfo>> INSTANCE =
      new MembershipInfoListSerializer();

  private MembershipInfoListSerializer() {
  }

  public void serialize(@CheckForNull List<MembershipInfo> instance, JsonGenerator jgen)
      throws IOException {
    if (instance == null) {
      jgen.writeNull();
    } else {
      jgen.writeStartArray();
      for (MembershipInfo item : instance) {
        // A null element is passed through, and MembershipInfoSerializer writes it as a JSON null,
        // which keeps array positions aligned with list positions.
        MembershipInfoSerializer.INSTANCE.serialize(item, jgen);
      }
      jgen.writeEndArray();
    }
  }
}
