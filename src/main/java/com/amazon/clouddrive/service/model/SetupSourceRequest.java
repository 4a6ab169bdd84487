/*
 * Describes the uploading application and the device it runs on in nine string fields. Each field
 * is set and read on its own, with no checks, so any field may be null or empty.
 */
package com.amazon.clouddrive.service.model;

/**
 * Registers this application and device as a source of uploads.
 */
public class SetupSourceRequest extends CloudDriveRequest {
    /**
     * The name and version of the application are kept apart from the device fields below.
     */
    private String sourceApplicationName;
    private String sourceVersion;
    private String deviceClass;
    private String devicePlatform;
    /**
     * deviceId and deviceSerialNumber are separate strings, and nothing here derives one from the
     * other.
     */
    private String deviceId;
    private String deviceSerialNumber;
    /**
     * A display name, distinct from deviceModel; either may be null.
     */
    private String deviceFriendlyName;
    private String deviceModel;
    /**
     * The operating system version is held as text and is not parsed or compared here.
     */
    private String osVersion;

    public String getSourceApplicationName() {
        return sourceApplicationName;
    }

    public void setSourceApplicationName(final String sourceApplicationName) {
        this.sourceApplicationName = sourceApplicationName;
    }

    public String getSourceVersion() {
        return sourceVersion;
    }

    public void setSourceVersion(final String sourceVersion) {
        this.sourceVersion = sourceVersion;
    }

    public String getDeviceClass() {
        return deviceClass;
    }

    public void setDeviceClass(final String deviceClass) {
        this.deviceClass = deviceClass;
    }

    public String getDevicePlatform() {
        return devicePlatform;
    }

    public void setDevicePlatform(final String devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(final String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public String getDeviceFriendlyName() {
        return deviceFriendlyName;
    }

    public void setDeviceFriendlyName(final String deviceFriendlyName) {
        this.deviceFriendlyName = deviceFriendlyName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(final String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(final String osVersion) {
        this.osVersion = osVersion;
    }
}
