/*
 * Reads manifest meta-data values for an installed package through PackageManager. getMetaBundle
 * fetches the package's meta-data Bundle and returns null, after logging, when the package cannot
 * be found or has no info. getMetaBoolean and getMetaString build on it, and getMetaString in turn
 * backs getOwnMetaString (the caller's own package) and getMetaStringList. Lookup failures come
 * back as null for strings, false for booleans and an empty list for lists.
 */
package com.amazon.identity.auth.device.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class used to read values from the meta data of installed applications.
 */
public final class AppMetaData
{
    private static final String TAG = AppMetaData.class.getName();

    private AppMetaData()
    {
    }

    /**
     * Used to fetch the value of a meta string of this application.
     * NOTE: null will be returned in failure cases e.g. package could not have been looked up.
     * @param key meta key
     */
    public static String getOwnMetaString(final Context context, final String key)
    {
        return getMetaString(context, context.getPackageName(), key);
    }

    public static Boolean getMetaBoolean(final Context context, final String packageName, final String key)
    {
        final Bundle bundle = getMetaBundle(context, packageName);
        if (bundle == null)
        {
            // A missing bundle (unknown package or no declared meta-data) reads as false, the same
            // as an absent key.
            return Boolean.valueOf(false);
        }
        else
        {
            return Boolean.valueOf(bundle.getBoolean(key, false));
        }
    }

    public static List<String> getMetaStringList(final Context context, final String packageName, final String key)
    {
        final List<String> stringList = new ArrayList<String>();
        final String tokensToParse = getMetaString(context, packageName, key);

        // A null or empty value gives an empty list, never null.
        if (!TextUtils.isEmpty(tokensToParse)) {
            // split takes a regex, so the pipe must be escaped: "a||b" gives ["a","","b"], while a
            // trailing "a|b|" gives ["a","b"] because String.split drops trailing empty tokens.
            final String[] tokens = tokensToParse.split("\\|");

            for (final String token : tokens) {
                stringList.add(token);
            }
        }

        return stringList;
    }

    public static String getMetaString(final Context context, final String packageName, final String key)
    {
        final Bundle bundle = getMetaBundle(context, packageName);
        final String result;
        if (bundle == null)
        {
            result = null;
        }
        else
        {
            // Null when the key is absent or its value is not a string.
            result = bundle.getString(key);
        }
        return result;
    }

    private static Bundle getMetaBundle(final Context context, final String packageName)
    {
        final PackageManager packageManager = context.getPackageManager();
        Bundle bundle = null;
        try
        {
            // GET_META_DATA is required, since without it the returned metaData is not filled in.
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,
                                PackageManager.GET_META_DATA);
            if (applicationInfo == null)
            {
                AppLog.warn(TAG, "Could not get application meta data for installed pakage " + packageName + ".");
            }
            else
            {
                // This can still be null when the manifest declares no meta-data.
                bundle = applicationInfo.metaData;
            }
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            AppLog.warnWithThrowable(TAG, "Could not get meta data for the application", e);
        }
        return bundle;
    }
}
