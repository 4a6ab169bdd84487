/*
 * Writes a Settings as a JSON object of favorite and then hidden, each taken from its is-getter
 * and passed through the boolean writer. A null reference becomes JSON null.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.Settings;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

public class SettingsSerializer implements JsonSerializer<Settings> {

    public static final JsonSerializer<Settings> INSTANCE = new SettingsSerializer();

    private SettingsSerializer() {
    }

    @Override
    public void serialize(@CheckForNull final Settings object, final JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            // Both keys are written every time, in this fixed order.
            jg.writeStartObject();
            jg.writeFieldName("favorite");
            SimpleSerializers.serializeBoolean(object.isFavorite(), jg);
            jg.writeFieldName("hidden");
            SimpleSerializers.serializeBoolean(object.isHidden(), jg);
            jg.writeEndObject();
        }
    }
}
