// Stand-in for the sign-in service SDK's DeviceInfoService (sign-in service machinery): facts about the device.
package com.amazon.identity.auth.device.framework;

import com.amazon.identity.kcpsdk.common.SoftwareVersion;

public interface DeviceInfoService {
    String getDeviceSerialNumber();

    String getDeviceType();

    SoftwareVersion getSoftwareVersion();
}
