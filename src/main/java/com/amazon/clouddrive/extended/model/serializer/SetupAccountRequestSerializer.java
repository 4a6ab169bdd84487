/*
 * Turns a setup request into its one-key JSON body through one shared, stateless instance.
 */
package com.amazon.clouddrive.extended.model.serializer;

import com.amazon.clouddrive.extended.model.SetupAccountRequest;
import com.amazon.clouddrive.model.serializer.JsonSerializer;
import com.amazon.clouddrive.model.serializer.SimpleSerializers;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * Writes {"termsOfUse"}.
 */
public final class SetupAccountRequestSerializer implements JsonSerializer<SetupAccountRequest> {

    public static final JsonSerializer<SetupAccountRequest> INSTANCE = new SetupAccountRequestSerializer();

    private SetupAccountRequestSerializer() { }

    @Override
    public void serialize(final SetupAccountRequest value, final JsonGenerator jgen) throws IOException {
        // A null request writes a JSON null. Otherwise the object always holds the "termsOfUse"
        // key, whatever its value.
        if (value == null) {
            jgen.writeNull();
            return;
        }
        jgen.writeStartObject();
        jgen.writeFieldName("termsOfUse");
        SimpleSerializers.serializeString(value.termsOfUse, jgen);
        jgen.writeEndObject();
    }
}
