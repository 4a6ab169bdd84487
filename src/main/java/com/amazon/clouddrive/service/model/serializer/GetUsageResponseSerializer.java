/*
 * Writes a GetUsageResponse as a JSON object holding four per-category usage summaries and a
 * "lastCalculated" string, or a JSON null when the response is null. Keys appear in the order of
 * the calls below (video, other, lastCalculated, doc, photo), so reordering the calls changes the
 * output text but not its meaning as JSON.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.GetUsageResponse;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON Serializer for GetUsageResponse
 */
public class GetUsageResponseSerializer implements JsonSerializer<GetUsageResponse> {

  public static final JsonSerializer<GetUsageResponse> INSTANCE =
      new GetUsageResponseSerializer();

  private GetUsageResponseSerializer() {
  }

  public final void serialize(@CheckForNull GetUsageResponse instance, JsonGenerator jgen) throws IOException {
    if (instance == null) {
      jgen.writeNull();
    } else {
      jgen.writeStartObject();
      jgen.writeFieldName("video");
      // The same UsageSummarySerializer singleton writes the video, other, doc and photo fields,
      // so any change to that serializer alters all four alike.
      UsageSummarySerializer.INSTANCE.serialize(instance.getVideo(), jgen);


      jgen.writeFieldName("other");
      UsageSummarySerializer.INSTANCE.serialize(instance.getOther(), jgen);


      jgen.writeFieldName("lastCalculated");
      SimpleSerializers.serializeString(instance.getLastCalculated(), jgen);


      jgen.writeFieldName("doc");
      UsageSummarySerializer.INSTANCE.serialize(instance.getDoc(), jgen);


      jgen.writeFieldName("photo");
      UsageSummarySerializer.INSTANCE.serialize(instance.getPhoto(), jgen);


      jgen.writeEndObject();
    }
  }
}
