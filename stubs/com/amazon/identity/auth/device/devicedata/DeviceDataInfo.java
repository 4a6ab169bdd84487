// Stand-in for the sign-in service SDK's DeviceDataInfo (sign-in service machinery).
package com.amazon.identity.auth.device.devicedata;

import android.content.Context;

import com.amazon.identity.auth.device.framework.DefaultDeviceInfo;

public final class DeviceDataInfo {
    private DeviceDataInfo() {
    }

    public static class ContextDeviceInfo extends DefaultDeviceInfo {
        public ContextDeviceInfo(Context context) {
            super(context);
        }
    }
}
