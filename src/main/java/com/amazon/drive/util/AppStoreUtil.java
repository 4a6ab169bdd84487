package com.amazon.drive.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens an app's page in the app store.
 */
public final class AppStoreUtil {

    private static final String TAG = AppStoreUtil.class.getSimpleName();

    private AppStoreUtil() {
    }

    /**
     * Opens the store app on {@code packageName}'s page; nothing opens when no store app is
     * installed.
     */
    public static void openAppInAppStore(final Activity activity, final String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app store to open " + packageName, e);
        }
    }
}
