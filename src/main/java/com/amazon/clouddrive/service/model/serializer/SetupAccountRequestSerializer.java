package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.SetupAccountRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

/**
 * JSON serializer for {@link SetupAccountRequest}
 */
public class SetupAccountRequestSerializer implements JsonSerializer<SetupAccountRequest> {
    /** Static singleton instance of SetupAccountRequestSerializer. */
    public static final JsonSerializer<SetupAccountRequest> INSTANCE =
        new SetupAccountRequestSerializer();

    // Private to prevent creating new instances outside of this class,
    // use SetupAccountRequestSerializer.INSTANCE instead.
    private SetupAccountRequestSerializer() {
    }

    /**
     * Writes an account setup request as an object with only termsOfUse, or a JSON null when the
     * request is null.
     */
    @Override
    public final void serialize(@CheckForNull SetupAccountRequest value, JsonGenerator jgen)
        throws IOException {
        if (value == null) {
            jgen.writeNull();
        } else {
            jgen.writeStartObject();

            jgen.writeFieldName("termsOfUse");
            SimpleSerializers.serializeString(value.getTermsOfUse(), jgen);

            // Must pair with the writeStartObject above for the output to stay well formed.
            jgen.writeEndObject();
        }
    }
}
