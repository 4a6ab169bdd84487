// Stand-in for the sign-in service SDK's AppSettings (sign-in service machinery): the SDK's Context, which
// hands out its services by name. The stand-in serves device info, the platform and features.
package com.amazon.identity.auth.device.framework;

import android.content.Context;
import android.content.ContextWrapper;

import com.amazon.identity.auth.device.features.ContextFeatureChecker;
import com.amazon.identity.auth.device.features.FeatureCheck;
import com.amazon.identity.auth.device.storage.DeviceDataStore;
import com.amazon.identity.auth.device.storage.StorageProvider;

public class AppSettings extends ContextWrapper {
    private AppSettings(Context base) {
        super(base);
    }

    public static AppSettings getInstance(Context context) {
        if (context instanceof AppSettings) {
            return (AppSettings) context;
        }
        final Context appContext = context.getApplicationContext();
        return new AppSettings(appContext != null ? appContext : context);
    }

    public static Context wrapContext(Context context) {
        return getInstance(context);
    }

    @Override
    public Object getSystemService(String name) {
        if ("dcp_device_info".equals(name)) {
            return new DefaultDeviceInfo(this);
        } else if ("sso_platform".equals(name)) {
            return new SsoPlatform(this);
        } else if ("dcp_data_storage_factory".equals(name)) {
            return new StorageProvider() {
                @Override
                public DeviceDataStore getStorage() {
                    return null;
                }

                @Override
                public boolean isReady() {
                    return false;
                }
            };
        }
        return super.getSystemService(name);
    }

    /** The stand-in keeps no device data store. */
    public DeviceDataStore getDataStore() {
        return null;
    }

    public FeatureCheck getFeatures() {
        return new ContextFeatureChecker(this);
    }
}
