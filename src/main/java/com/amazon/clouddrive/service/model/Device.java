/*
 * Holds one device id, set and read through a plain accessor pair.
 */
package com.amazon.clouddrive.service.model;

/**
 * The device of a source.
 */
public class Device {
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }
}
