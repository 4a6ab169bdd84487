/*
 * Stores the source and device IDs for this installation in a per-account preferences file, and
 * builds the setup-source request that describes the device. The constructor resolves the serial
 * number, friendly name, app version, device class and platform once, and getSetupSourceRequest
 * reuses them on every call. isSourceInfoCached should be checked before getSourceInfo, because
 * the latter returns nulls for IDs never stored. cacheSourceInfo records the current account
 * alongside the IDs, so entries written under another account read as not cached.
 */
package com.amazon.drive.cds;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amazon.clouddrive.configuration.SourceInfoCache;
import com.amazon.clouddrive.internal.BasicSourceInfo;
import com.amazon.clouddrive.model.SetupSourceRequest;
import com.amazon.communication.utils.StringUtils;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.util.DeviceUtil;
import com.amazon.drive.util.MAPAttributeUtil;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;

/**
 * A basic implementation of a class that stores information to communicate to Cloud Drive Service.
 */
public final class SharedPreferenceSourceInfoCache implements SourceInfoCache {
    private final SharedPreferences mSharedPreferences;
    private final String mDSN;
    private final String mDeviceName;

    /**
     * @param context Application context
     */
    public SharedPreferenceSourceInfoCache(final Context context) {
        // The file name is the MAP account preference name followed by "_source_info_cache",
        // giving each account its own file, opened in private mode.
        mSharedPreferences = context.getSharedPreferences(
                String.format("%s_source_info_cache",
                        ApplicationScope.getIdentityManager().getMAPAccountSharedPref()),
                Context.MODE_PRIVATE);

        final CustomerAttributeStore store = CustomerAttributeStore.getInstance(context);
        // Try to get Serial ID in below order.
        // Attempt to read the hardware serial number set when the Android device boots. If the serial number isn't
        // available then try to read the serial from the MAP account. If that also fails then set the serial to be ""
        if (!StringUtils.isNullOrEmpty(Build.SERIAL) && !Build.SERIAL.equalsIgnoreCase("UNKNOWN")) {
            mDSN = Build.SERIAL;
        } else {
            mDSN = MAPAttributeUtil.getDeviceAttribute(store, ApplicationScope.getIdentityManager()
                    .getMAPAccountSharedPref(), "com.amazon.dcp.sso.token.device.deviceserialname", "");
        }
        mDeviceName = MAPAttributeUtil.getDeviceAttribute(store, ApplicationScope.getIdentityManager()
                .getMAPAccountSharedPref(), "com.amazon.dcp.sso.property.devicename", "");
        mAppVersion = getAppVersion(context);
        // Device class and platform are fixed for the life of this instance. For example, an
        // Amazon device detected as a tablet reports TABLET and FIREOS.
        mDeviceClass = DeviceUtil.isTablet(context) ? "TABLET" : "MOBILE";
        mDevicePlatform = DeviceUtil.IS_AMAZON_DEVICE ? "FIREOS" : "ANDROID";
    }

    @Override
    public boolean isSourceInfoCached() {
        final String account = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();
        // All three conditions must hold: a non-null current account equal to the stored
        // cachedAccount, and stored deviceId and sourceId values. A null account returns false
        // before any preference is read.
        return (account != null && account.equals(mSharedPreferences.getString("cachedAccount", ""))
                && mSharedPreferences.getString("deviceId", null) != null
                && mSharedPreferences.getString("sourceId", null) != null);
    }

    @Override
    public BasicSourceInfo getSourceInfo() {
        final String sourceId = mSharedPreferences.getString("sourceId", null);
        final String deviceId = mSharedPreferences.getString("deviceId", null);
        return new BasicSourceInfo(sourceId, deviceId);
    }

    private final String mAppVersion;
    private final String mDeviceClass;
    private final String mDevicePlatform;

    @Override
    public SetupSourceRequest getSetupSourceRequest() {
        final SetupSourceRequest request =
                new SetupSourceRequest("AmazonDriveAndroid", mAppVersion, mDeviceClass, mDevicePlatform);
        // Model and OS version are read from Build on each call. The serial and friendly name come
        // from the constructor and may be empty strings.
        request.deviceSerialNumber = mDSN;
        request.deviceFriendlyName = mDeviceName;
        request.deviceModel = Build.MODEL;
        request.osVersion = Build.VERSION.RELEASE;

        return request;
    }

    @Override
    public void cacheSourceInfo(final BasicSourceInfo basicSourceInfo) {
        // apply updates the in-memory preferences at once, so isSourceInfoCached sees the new
        // values immediately even though the disk write is deferred. The account stored is
        // whichever one is current at this call.
        mSharedPreferences.edit()
                .putString("cachedAccount", ApplicationScope.getIdentityManager().getMAPAccountSharedPref())
                .putString("sourceId", basicSourceInfo.mSourceId)
                .putString("deviceId", basicSourceInfo.mDeviceId)
                .apply();
    }

    /**
     * Returns the installed package's versionName, or "1.0" if the package manager cannot find
     * this app's own package.
     */
    private static String getAppVersion(final Context context) {
        final String appVersion;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            return "1.0";
        }
        return appVersion;
    }

}
