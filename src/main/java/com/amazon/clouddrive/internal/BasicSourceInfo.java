package com.amazon.clouddrive.internal;

/**
 * The two ids of a registered source.
 */
public class BasicSourceInfo {
    public final String mSourceId;
    public final String mDeviceId;

    public BasicSourceInfo(final String sourceId, final String deviceId) {
        mSourceId = sourceId;
        mDeviceId = deviceId;
    }
}
