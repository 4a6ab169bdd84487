package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.service.model.SourceInfo;

/**
 * A class representing a subset of the SourceInfo response. Using this over SourceInfo in the client configuration
 * ensures we only hold onto information that is required, allowing for garbage collection of the json response.
 */
public class BasicSourceInfo {

    private String mSourceId;
    private String mDeviceId;

    public BasicSourceInfo(final SourceInfo sourceInfo) {
        mSourceId = sourceInfo.getSourceId();
        // Requires the SourceInfo to have a non-null device. Only the two ids are kept, not the
        // SourceInfo itself.
        mDeviceId = sourceInfo.getDevice().getDeviceId();
    }

    /**
     * Either id may be null here; nothing is checked.
     */
    public BasicSourceInfo(final String sourceId, final String deviceId) {
        mSourceId = sourceId;
        mDeviceId = deviceId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getSourceId() {
        return mSourceId;
    }
}
