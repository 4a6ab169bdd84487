// Stand-in for the sign-in service SDK's RegisterDeviceJsonParser (sign-in service machinery): reads the
// register-device reply, whose format the stand-in does not know, so every reply counts as failed.
package com.amazon.identity.kcpsdk.auth;

import org.json.JSONObject;

public class RegisterDeviceJsonParser implements JsonConverter<DeviceRegistrationData> {
    @Override
    public DeviceRegistrationData convert(JSONObject json) {
        return new DeviceRegistrationData(new RegisterDeviceErrorWrapper(RegisterDeviceErrorType.RegisterDeviceErrorTypeFailed));
    }
}
