package com.amazon.identity.auth.device.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.amazon.identity.auth.device.framework.AppSettings;
import com.amazon.identity.auth.device.framework.ApplicationRecord;
import com.amazon.identity.auth.device.framework.MAPApplicationInformationQueryer;
import com.amazon.identity.platform.util.PlatformUtils;

import java.util.List;
import java.util.Locale;

/**
 * A set of utils class used to find information for packages.
 */
public final class PackageUtils
{
	private static final String TAG = PackageUtils.class.getName();

	private PackageUtils()
	{
	}

	/**
	 * Gets the version of the package.
	 * @param context context of the app calling this method.
	 * @param packageName name of the package whose version is to be found.
	 * @return the version code, null if the package cannot be found.
	 */
	public static Integer getPackageVersion(
			final Context context,
			final String packageName)
	{
		Integer packageVersion = null;
		final PackageManager packageManager = context.getPackageManager();
		try
		{
			// Flags 0 fetch only basic package info, which is enough for the version code.
			final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			packageVersion = packageInfo.versionCode;
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			AppLog.warnWithThrowable(TAG, String.format("Could not find package %s", packageName), e);
		}

		return packageVersion;
	}

	/**
	 * Gets the target SDK version the app to which the given context belongs
	 * was built against.
	 * @param context context of the app whose target SDK version is needed.
	 * @return the targetSdkVersion, null if target SDK version cannot be
	 * retrieved.
	 */
	public static Integer getTargetSdkVersion(final Context context)
	{
		Integer targetSdkVersion = null;
		final PackageManager packageManager = context.getPackageManager();
		final String packageName = context.getPackageName();
		try
		{
			final PackageInfo pkgInfo = packageManager.getPackageInfo(packageName, 0);
			// If applicationInfo is absent, null is returned just as for an unknown package.
			final ApplicationInfo appInfo = pkgInfo.applicationInfo;
			if (appInfo != null)
			{
				targetSdkVersion = appInfo.targetSdkVersion;
			}
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			AppLog.warnWithThrowable(TAG, String.format("Could not find package %s", packageName), e);
		}

		return targetSdkVersion;
	}

	/**
	 * Returns true if the package with the provided package name
	 * exists and is enabled.
	 *
	 * @param packageName the package to check for
	 * @param aContext Application context
	 * @return true if the package exists and is enabled, false otherwise
	 */
	public static boolean isPackageEnabled(final String packageName, final Context aContext)
    {
        // Null or empty names return false without querying the package manager.
        if (TextUtils.isEmpty(packageName))
        {
            return false;
        }

        try
        {
            // This will throw the exception if the package does not exist
            aContext.getPackageManager().getPackageInfo(packageName, 0);

            // Check to see if the package is enabled
            final ApplicationInfo info = aContext.getPackageManager().getApplicationInfo(packageName, 0);
            // An installed but disabled package reports false here.
            return (info != null && info.enabled);
        }
        catch (final PackageManager.NameNotFoundException nnfe)
        {
            return false;
        }
    }

	 /**
     * Will figure out if the current package should generate device data. If the platform check
     * passes and no override is set, the first application record found for the current package
     * decides; otherwise device data is generated.
     */
	public static boolean shouldGenerateDeviceData(final Context context)
	{
	    boolean isDeviceDataEnabled;
        // Off the platform, or with the override set, device data is always generated.
        if (PlatformUtils.isPlatformDevice(context) && !PlatformUtils.isOverrideSet(AppSettings.getInstance(context)))
        {
            Boolean generateDeviceData;
            final List<ApplicationRecord> appList = MAPApplicationInformationQueryer.getInstance(context).getCurrentPackageRecords();
            if (appList.isEmpty())
            {
                // If the package for the caller could not be found,
                // we will consider generateDeviceData to be true.
                generateDeviceData = true;
            }
            else
            {
                // Only the first record for the current package counts. Any further records are
                // ignored.
                generateDeviceData = appList.get(0).shouldGenerateDeviceData();
            }
            // A null answer counts as true, so only an explicit false turns device data off.
            isDeviceDataEnabled = generateDeviceData == null || generateDeviceData;
            AppLog.info(TAG,
                    String.format(Locale.ENGLISH, "Current package %s should %s generate device data.",
                            context.getPackageName(), (isDeviceDataEnabled ? "" : "not")));
        }
        else
        {
            isDeviceDataEnabled = true;
        }
        return isDeviceDataEnabled;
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
