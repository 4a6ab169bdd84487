/*
 * Writes a MembershipInfo as a JSON object with memberId, status, version and groupId in that
 * order, or a JSON null when the instance is null; this is also how null entries appear inside the
 * arrays written by MembershipInfoListSerializer.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.MembershipInfo;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON Serializer for MembershipInfo
 */
public class MembershipInfoSerializer implements JsonSerializer<MembershipInfo> {

  public static final JsonSerializer<MembershipInfo> INSTANCE =
      new MembershipInfoSerializer();

  private MembershipInfoSerializer() {
  }

  public final void serialize(@CheckForNull MembershipInfo instance, JsonGenerator jgen) throws IOException {
    if (instance == null) {
      jgen.writeNull();
    } else {
      jgen.writeStartObject();
      jgen.writeFieldName("memberId");
      SimpleSerializers.serializeString(instance.getMemberId(), jgen);


      jgen.writeFieldName("status");
      SimpleSerializers.serializeString(instance.getStatus(), jgen);


      jgen.writeFieldName("version");
      // version goes through serializePrimitiveInt, so it is taken as an int and, unlike the
      // string fields, has no null case of its own.
      SimpleSerializers.serializePrimitiveInt(instance.getVersion(), jgen);


      jgen.writeFieldName("groupId");
      SimpleSerializers.serializeString(instance.getGroupId(), jgen);


      jgen.writeEndObject();
    }
  }
}
