/*
 * Chooses, once per process, which device info service and device data store the rest of the code
 * uses, based on platform checks made with the first Context passed in. Callers reach both through
 * getDataStore and getDeviceInfo, which build the shared instance lazily, while
 * generateNewInstance replaces it outright.
 */
package com.amazon.identity.auth.device.devicedata;

import android.content.Context;

import com.amazon.identity.auth.device.framework.AppSettings;
import com.amazon.identity.auth.device.framework.DefaultDeviceInfo;
import com.amazon.identity.auth.device.framework.DeviceInfoService;
import com.amazon.identity.auth.device.framework.MultiAccountDeviceInfo;
import com.amazon.identity.platform.util.PlatformUtils;

public final class DeviceDataProvider {
    private static volatile DeviceDataProvider instance;
    private DeviceInfoService deviceInfo;
    private DeviceDataSource dataStore;

    private DeviceDataProvider(Context context) {
        // The checks run in order and the first match wins: a fallback platform with default
        // accounts enabled, then multiple-account platforms, then device-data-info platforms, and
        // otherwise default info with the abstract store.
        boolean acctEnabled = PlatformUtils.isFeatureEnabled(context, DefaultDeviceDataStore.DEFAULT_ACCOUNTS_FEATURE);
        if (acctEnabled && PlatformUtils.isFallbackDeviceDataPlatform(context)) {
            this.deviceInfo = new DefaultDeviceInfo(context);
            // On this branch, device type and serial number come from FallbackDeviceDataStore's
            // own lookups, and every other key comes from the default store.
            this.dataStore = new FallbackDeviceDataStore(new DefaultDeviceDataStore(AppSettings.getInstance(context)), context);
        } else if (PlatformUtils.isMultipleAccountPlatform(context)) {
            MultiAccountDeviceDataStore multiAccountStore = MultiAccountDeviceDataStore.getInstance(context, acctEnabled);
            // The device info reuses the store's application context and account manager, so both
            // objects work through the same MultipleAccountManager.
            this.deviceInfo = new MultiAccountDeviceInfo(multiAccountStore.mContext, multiAccountStore.multipleAccountManager);
            this.dataStore = multiAccountStore;
        } else if (PlatformUtils.isDeviceDataInfoPlatform(context)) {
            this.deviceInfo = new DeviceDataInfo.ContextDeviceInfo(context);
            this.dataStore = AbstractDeviceDataStore.getInstance(context);
        } else {
            this.deviceInfo = new DefaultDeviceInfo(context);
            this.dataStore = AbstractDeviceDataStore.getInstance(context);
        }
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check skip the lock once
     * an instance exists. The Context matters only for the call that builds the instance; later
     * calls ignore theirs.
     */
    private static DeviceDataProvider getOrCreate(Context context) {
        if (instance == null) {
            synchronized (DeviceDataProvider.class) {
                if (instance == null) {
                    generateNewInstance(context);
                }
            }
        }
        return instance;
    }

    public static void generateNewInstance(Context context) {
        // This replaces the instance without locking; callers that already fetched the previous
        // store or info keep using those objects.
        instance = new DeviceDataProvider(context);
    }

    public static DeviceDataSource getDataStore(Context context) {
        return getOrCreate(context).dataStore;
    }

    public static DeviceInfoService getDeviceInfo(Context context) {
        return getOrCreate(context).deviceInfo;
    }
}
