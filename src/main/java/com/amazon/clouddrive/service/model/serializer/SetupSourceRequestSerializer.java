/*
 * Writes a SetupSourceRequest as a JSON object of nine string fields. The first two are the source
 * application's name and version. The other seven describe the device: class, platform, id, serial
 * number, friendly name, model and OS version. A null request becomes JSON null. Otherwise every
 * field is written through the string writer in a fixed order, and none is skipped.
 */
package com.amazon.clouddrive.service.model.serializer;

import com.amazon.clouddrive.service.model.SetupSourceRequest;

import java.io.IOException;

import javax.annotation.CheckForNull;

import org.codehaus.jackson.JsonGenerator;

public class SetupSourceRequestSerializer implements JsonSerializer<SetupSourceRequest> {

    public static final JsonSerializer<SetupSourceRequest> INSTANCE = new SetupSourceRequestSerializer();

    private SetupSourceRequestSerializer() {
    }

    @Override
    public void serialize(@CheckForNull final SetupSourceRequest object, final JsonGenerator jg) throws IOException {
        if (object == null) {
            jg.writeNull();
        } else {
            // The order of keys in the output follows these calls exactly, so a new field added
            // here appears at that point in the object.
            jg.writeStartObject();
            jg.writeFieldName("sourceApplicationName");
            SimpleSerializers.serializeString(object.getSourceApplicationName(), jg);
            jg.writeFieldName("sourceVersion");
            SimpleSerializers.serializeString(object.getSourceVersion(), jg);
            jg.writeFieldName("deviceClass");
            SimpleSerializers.serializeString(object.getDeviceClass(), jg);
            jg.writeFieldName("devicePlatform");
            SimpleSerializers.serializeString(object.getDevicePlatform(), jg);
            // deviceId and deviceSerialNumber are separate keys. Both are written as the getters
            // return them, with no checking or formatting here.
            jg.writeFieldName("deviceId");
            SimpleSerializers.serializeString(object.getDeviceId(), jg);
            jg.writeFieldName("deviceSerialNumber");
            SimpleSerializers.serializeString(object.getDeviceSerialNumber(), jg);
            jg.writeFieldName("deviceFriendlyName");
            SimpleSerializers.serializeString(object.getDeviceFriendlyName(), jg);
            jg.writeFieldName("deviceModel");
            SimpleSerializers.serializeString(object.getDeviceModel(), jg);
            jg.writeFieldName("osVersion");
            SimpleSerializers.serializeString(object.getOsVersion(), jg);
            jg.writeEndObject();
        }
    }
}
