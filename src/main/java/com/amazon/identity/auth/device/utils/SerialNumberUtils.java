package com.amazon.identity.auth.device.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.amazon.identity.platform.util.PlatformUtils;

/**
 * Utility class used to get the serial number of the current device.
 *
 */
public final class SerialNumberUtils
{
    /**
     * @return serial number of the current device if allowed, null otherwise.
     */
    @SuppressLint("NewApi")
    public static String getSerialNumber(final Context context)
    {
        final String serialNumber;
        // Build.SERIAL exists only from API 9. The version check runs first, which is what the
        // lint suppression relies on. The platform access check must also pass.
        if (android.os.Build.VERSION.SDK_INT >= 9 && PlatformUtils.canAccessSerial(context))
        {
            serialNumber = android.os.Build.SERIAL;
        }
        else
        {
            serialNumber = null;
        }

        return serialNumber;
    }
}
