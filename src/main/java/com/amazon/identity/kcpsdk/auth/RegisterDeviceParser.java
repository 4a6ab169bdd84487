/*
 * Parses a device registration JSON response into DeviceRegistrationData by passing the JSON
 * reading to RegisterDeviceJsonParser.
 */
package com.amazon.identity.kcpsdk.auth;

public class RegisterDeviceParser extends JsonResponseParser<DeviceRegistrationData> {

    /** Default constructor. */
    public RegisterDeviceParser() {
        super(RegisterDeviceParser.class.getName(), new RegisterDeviceJsonParser());
    }

}
