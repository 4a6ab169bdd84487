package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.Period;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON serializer for {@link Period}
 */
public class PeriodSerializer implements JsonSerializer<Period> {
    /** Static singleton instance of PeriodSerializer. */
    public static final JsonSerializer<Period> INSTANCE =
        new PeriodSerializer();

    // Private to prevent creating new instances outside of this class,
    // use PeriodSerializer.INSTANCE instead.
    private PeriodSerializer() {
    }

    /**
     * Writes a period as an object with timeInterval and numberOfIntervals, or a JSON null when
     * the period is null.
     */
    @Override
    public final void serialize(@CheckForNull Period value, JsonGenerator jgen)
        throws IOException {
        if (value == null) {
            jgen.writeNull();
        } else {
            jgen.writeStartObject();

            jgen.writeFieldName("timeInterval");
            SimpleSerializers.serializeString(value.getTimeInterval(), jgen);

            jgen.writeFieldName("numberOfIntervals");
            // The interval count goes through the primitive long writer, unlike the string fields.
            SimpleSerializers.serializePrimitiveLong(value.getNumberOfIntervals(), jgen);

            jgen.writeEndObject();
        }
    }
}
