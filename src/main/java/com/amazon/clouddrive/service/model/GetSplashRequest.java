package com.amazon.clouddrive.service.model;

/**
 * Asks for the splash screen of a device type, in a language.
 */
public class GetSplashRequest extends CloudDriveRequest {
    private String deviceType;
    private String language;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(final String deviceType) {
        this.deviceType = deviceType;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(final String language) {
        this.language = language;
    }
}
