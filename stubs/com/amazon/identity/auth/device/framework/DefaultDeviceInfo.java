// Stand-in for the sign-in service SDK's DefaultDeviceInfo (sign-in service machinery): the stand-in device's
// serial, type and software version.
package com.amazon.identity.auth.device.framework;

import android.content.Context;
import android.os.Build;

import com.amazon.identity.kcpsdk.common.SoftwareVersion;

public class DefaultDeviceInfo implements DeviceInfoService {
    public DefaultDeviceInfo(Context context) {
    }

    @Override
    public String getDeviceSerialNumber() {
        return "STANDINSERIAL";
    }

    @Override
    public String getDeviceType() {
        return "STANDINDEVICETYPE";
    }

    @Override
    public SoftwareVersion getSoftwareVersion() {
        return new SoftwareVersion((long) Build.VERSION.SDK_INT);
    }
}
