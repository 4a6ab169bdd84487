/*
 * Answers two device questions for the app: whether the hardware counts as a tablet, and what its
 * stable per-install identifier is, which is kept in the default shared preferences.
 */
package com.amazon.drive.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

public final class DeviceUtil {
    public static final boolean IS_AMAZON_DEVICE = Build.MANUFACTURER.equals("Amazon");

    /**
     * @return returns true if device is Tablet, otherwise false.
     * Tablet is recognized either by screen size or by TelephonyManager.
     */
    public static boolean isTablet(final Context ctx) {

        final TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        final Configuration configuration = ctx.getResources().getConfiguration();
        // The size bits are masked out of screenLayout. A tablet by size needs at least the large
        // bucket and a smallest width of 600dp, so a large layout at 540dp does not qualify.
        final int size = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        boolean screenSizeTablet = false;
        if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE &&
                configuration.smallestScreenWidthDp >= 600) {
            screenSizeTablet = true;
        }
        boolean phoneTypeTablet = false;
        final int phoneType = manager.getPhoneType();
        // A device without a phone radio counts as a tablet whatever its screen size.
        if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
            phoneTypeTablet = true;
        }

        return (phoneTypeTablet || screenSizeTablet);
    }

    public static String getDeviceUUID(final Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceUUID = sp.getString("device_uuid", null);
        // Only the first call creates a UUID; commit writes it synchronously, so later calls read
        // back the same stored value.
        if (deviceUUID == null) {
            deviceUUID = UUID.randomUUID().toString();
            final SharedPreferences.Editor editor = sp.edit();
            // save for future
            editor.putString("device_uuid", deviceUUID);
            editor.commit();
        }
        return deviceUUID;
    }
}
