package com.amazon.identity.auth.device.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageUtils2
{
    private static final String TAG;
    
    static {
        TAG = PackageUtils2.class.getName();
    }
    
    private PackageUtils2() {
    }
    
    /**
     * Returns null when the package is not installed; otherwise returns its versionCode boxed.
     */
    public static Integer getVersionCode(final Context context, final String s) {
        try {
            return context.getPackageManager().getPackageInfo(s, 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException ex) {
            String.format("%s cannot be found because it is not installed", s);
            return null;
        }
    }
}
