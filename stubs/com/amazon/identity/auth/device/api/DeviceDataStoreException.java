// Stand-in for the sign-in service SDK's DeviceDataStoreException: device data could not be read.
package com.amazon.identity.auth.device.api;

public class DeviceDataStoreException extends Exception {
    public DeviceDataStoreException(String message) {
        super(message);
    }
}
