// Stand-in for the sign-in service SDK's DeviceTypeUtils (sign-in service machinery): the stand-in device's type.
package com.amazon.identity.auth.device.utils;

import android.content.Context;

import com.amazon.identity.auth.device.framework.DefaultDeviceInfo;

public final class DeviceTypeUtils {
    private DeviceTypeUtils() {
    }

    public static String getDeviceType(Context context) {
        return new DefaultDeviceInfo(context).getDeviceType();
    }
}
