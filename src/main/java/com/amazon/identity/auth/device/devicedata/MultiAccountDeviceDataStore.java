/*
 * Device data store for multiple-account platforms that keeps one process-wide instance built on
 * the application context. Lookups go to the inherited store, except the "Default COR" and
 * "Default PFM" keys, which go to a lazily created DefaultDeviceDataStore when default accounts
 * were enabled at construction. The instance also exposes its context and MultipleAccountManager
 * so DeviceDataProvider can build matching device info.
 */
package com.amazon.identity.auth.device.devicedata;

import android.content.Context;

import com.amazon.identity.auth.device.api.DeviceDataStoreException;
import com.amazon.identity.auth.device.api.MultipleAccountManager;
import com.amazon.identity.auth.device.framework.AppSettings;
import com.amazon.identity.auth.device.utils.DeviceDataKey;
import com.amazon.identity.auth.device.utils.UnitTestDetector;
import com.amazon.identity.platform.util.PlatformUtils;

public final class MultiAccountDeviceDataStore extends AbstractDeviceDataStore {
    private static MultiAccountDeviceDataStore instance;
    private DefaultDeviceDataStore defaultDataStore;
    private final boolean defaultAccountsEnabled;
    final Context mContext;
    final MultipleAccountManager multipleAccountManager;

    private MultiAccountDeviceDataStore(Context context, boolean defaultAccountsEnabled) {
        super(context);
        this.defaultAccountsEnabled = defaultAccountsEnabled;
        this.mContext = context;
        this.multipleAccountManager = new MultipleAccountManager(this.mContext);
    }

    /**
     * The flag takes effect only when the instance is created, so later calls get the existing
     * store whatever flag they pass. In unit test mode, however, each call rebuilds the store.
     */
    public static synchronized MultiAccountDeviceDataStore getInstance(Context context, boolean defaultAccountsEnabled) {
        MultiAccountDeviceDataStore multiAccountDeviceDataStore;
        synchronized (MultiAccountDeviceDataStore.class) {
            if (instance == null || UnitTestDetector.isUnitTestMode()) {
                initialize(context, Boolean.valueOf(defaultAccountsEnabled));
            }
            multiAccountDeviceDataStore = instance;
        }
        return multiAccountDeviceDataStore;
    }

    /**
     * A null flag means the default accounts feature is read from the platform; a non-null flag is
     * used as given. This replaces any existing instance without taking the class lock.
     */
    public static void initialize(Context context, Boolean useProvidedAccountIdentifier) {
        boolean useDefaultAccountsOutput;
        if (useProvidedAccountIdentifier != null) {
            useDefaultAccountsOutput = useProvidedAccountIdentifier.booleanValue();
        } else {
            useDefaultAccountsOutput = PlatformUtils.isFeatureEnabled(context, DefaultDeviceDataStore.DEFAULT_ACCOUNTS_FEATURE);
        }
        // Using the application context keeps the shared instance from holding onto a short-lived
        // context such as an activity.
        instance = new MultiAccountDeviceDataStore(context.getApplicationContext(), useDefaultAccountsOutput);
    }

    @Override // com.amazon.identity.auth.device.devicedata.DeviceDataSource
    public final DeviceDataValue getDeviceData(String dataType) throws DeviceDataStoreException {
        // Only the parsed name is compared, while the original unparsed string is passed to
        // whichever store answers.
        DeviceDataKey key = DeviceDataKey.parse(dataType);
        // Default account values are served by the default store when that feature is enabled
        if (!this.defaultAccountsEnabled || (!"Default COR".equals(key.name) && !"Default PFM".equals(key.name))) {
            return super.getDeviceData(dataType);
        }
        return getDefaultDataStore().getDeviceData(dataType);
    }

    /**
     * Synchronized so that concurrent default-account lookups create a single
     * DefaultDeviceDataStore and reuse it afterwards.
     */
    private synchronized DefaultDeviceDataStore getDefaultDataStore() {
        if (this.defaultDataStore == null) {
            this.defaultDataStore = new DefaultDeviceDataStore(AppSettings.getInstance(this.mContext));
        }
        return this.defaultDataStore;
    }
}
