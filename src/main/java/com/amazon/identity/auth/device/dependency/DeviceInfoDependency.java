/*
 * Base for components that need device information: the constructor fetches the shared AppSettings
 * for the context and looks up the device info service registered under "dcp_device_info", and
 * subclasses supply a descriptor.
 */
package com.amazon.identity.auth.device.dependency;

import android.content.Context;

import com.amazon.identity.auth.device.framework.AppSettings;
import com.amazon.identity.auth.device.framework.DeviceInfoService;

public abstract class DeviceInfoDependency {
    public final AppSettings framework;
    public final DeviceInfoService deviceInfoService;

    public abstract String getDescriptor();

    public DeviceInfoDependency(Context context) {
        this.framework = AppSettings.getInstance(context);
        // The cast assumes the service under this name is a DeviceInfoService; any other type
        // throws ClassCastException at construction.
        this.deviceInfoService = (DeviceInfoService) this.framework.getSystemService("dcp_device_info");
    }
}
