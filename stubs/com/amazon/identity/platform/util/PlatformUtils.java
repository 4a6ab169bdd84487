// Stand-in for the sign-in service SDK's PlatformUtils (sign-in service machinery): what the device platform
// offers. The stand-in device is a plain third-party device: no platform features.
package com.amazon.identity.platform.util;

import android.content.Context;

import com.amazon.identity.auth.device.framework.AppSettings;

public final class PlatformUtils {
    private PlatformUtils() {
    }

    public static boolean isFallbackDeviceDataPlatform(Context context) { return false; }
    public static boolean isMultipleAccountPlatform(Context context) { return false; }
    public static boolean isDeviceDataInfoPlatform(Context context) { return false; }
    public static boolean useDatabaseCookies(Context context) { return false; }
    public static boolean isExempt(Context context) { return false; }
    public static boolean isPlatformDevice(Context context) { return false; }
    public static boolean canAccessSerial(Context context) { return false; }
    public static boolean isFeatureEnabled(Context context, String feature) { return false; }
    public static boolean isOverrideSet(AppSettings appSettings) { return false; }
}
