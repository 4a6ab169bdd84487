package com.amazon.clouddrive.service.model;

/**
 * A source of uploads: an application on a device.
 */
public class SourceInfo {
    private String sourceId;
    private Device device;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(final String sourceId) {
        this.sourceId = sourceId;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(final Device device) {
        this.device = device;
    }
}
