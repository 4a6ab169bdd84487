/*
 * Records in private shared preferences whether the app is on its first launch, using one boolean
 * under a single key.
 */
package com.amazon.drive.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class LaunchStateUtility {
    private static final String TAG = LaunchStateUtility.class.toString();

    public static boolean trackFirstBoot(Context context) {
        boolean isFirstBoot = false;
        // Mode 0 is private mode. Only the very first call sees the key missing and returns true.
        // Every later call stores false and returns false, so calling it twice in one launch ends
        // the first-boot state.
        SharedPreferences settings = context.getSharedPreferences("launch_prefs", 0);
        if (!settings.contains("is_first_boot")) {
            isFirstBoot = true;
            settings.edit().putBoolean("is_first_boot", true).apply();
        } else {
            settings.edit().putBoolean("is_first_boot", false).apply();
        }
        return isFirstBoot;
    }

    public static void trackFirstBootEnd(Context context) {
        SharedPreferences settings = context.getSharedPreferences("launch_prefs", 0);
        // A missing key defaults to true here, so this also stores false when trackFirstBoot has
        // never run.
        if (settings.getBoolean("is_first_boot", true)) {
            settings.edit().putBoolean("is_first_boot", false).apply();
        }
    }

    public static boolean isFirstBoot(Context context) {
        SharedPreferences settings = context.getSharedPreferences("launch_prefs", 0);
        // True while the key is missing or still true, for example after trackFirstBoot's first
        // call and before trackFirstBootEnd.
        boolean firstBoot = !settings.contains("is_first_boot") || settings.getBoolean("is_first_boot", false);
        return firstBoot;
    }
}
