/*
 * Holds process-wide objects in static fields and builds each one lazily on the first call to its
 * getter, from the context that the constructor stores. DriveApplication.onCreate must construct
 * the instance before any getter runs, because every getter reads mContext. Objects tied to the
 * signed-in account are looked up by the preference name that getMAPAccountSharedPref returns.
 * Several getters depend on one another: the client, the endpoints cache and the user preferences
 * all go through getIdentityManager, and getNodeActionLookup goes through getLogger.
 */
package com.amazon.drive.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.drive.cds.CloudDriveServiceClientManager;
import com.amazon.drive.cds.NodeActionLookup;
import com.amazon.drive.cds.SharedPreferenceEndpointsCache;
import com.amazon.drive.identity.IdentityManager;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.metric.mobileapptracking.MobileAppTrackerManager;
import com.amazon.drive.util.AndroidLogWrapper;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPInit;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.mixtape.persist.MixtapePersistClient;

/**
 * GlobalScope is used to contain global states of the application.
 * Any global variables should be put in here as instance variables,
 * and so should any Singleton objects, whose lifespan are tied to the application.
 *
 */
public final class ApplicationScope {
    /**
     * Built on the first getBusinessMetricReporter call and reused after that.
     */
    private static BusinessMetricReporter sBusinessMetricsReporter;
    private static NodeActionLookup sNodeActionLookup;

    /**
     * Package-private so that DriveApplication, in the same package, can assign it; getInstance
     * throws while it is still null.
     */
    static ApplicationScope sInstance;

    /**
     * Set only by the constructor and read by every lazy getter, so no getter may run before an
     * ApplicationScope has been constructed.
     */
    public static Context mContext;
    private static CloudDriveServiceClientManager sCloudDriveServiceClientManager;
    private static MobileAppTrackerManager sMobileAppTrackerManager;
    private static AndroidLogWrapper sLogger;

    private static IdentityManager sIdentityManager;

    /**
     * Only records the context in the static field; constructing a second instance would overwrite
     * mContext for every later getter call.
     */
    ApplicationScope(Context context) {
        mContext = context;
    }

    /**
     * Throws instead of returning null, so a missing setup fails at the call site.
     */
    public static ApplicationScope getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("GlobalScope was not initialized. Could not retrieve instance.");
        }
        return sInstance;
    }

    /**
     * MAPInit is initialized before the account and token objects are created; the result is
     * cached, so this setup runs once per process.
     */
    public static IdentityManager getIdentityManager() {
        if (sIdentityManager == null) {
            MAPInit.getInstance(mContext).initialize();
            MAPAccountManager accountManager = new MAPAccountManager(mContext);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            TokenManagement tokenManagement = new TokenManagement(mContext);
            String packageName = mContext.getPackageName();
            sIdentityManager = new IdentityManager(accountManager, sharedPreferences, tokenManagement, packageName);
        }
        return sIdentityManager;
    }

    public static BusinessMetricReporter getBusinessMetricReporter() {
        if (sBusinessMetricsReporter == null) {
            sBusinessMetricsReporter = new BusinessMetricReporter(mContext);
        }
        return sBusinessMetricsReporter;
    }

    /**
     * The client is looked up by the current account's preference name, so calls made under
     * different names get different clients from the manager.
     */
    public static MixtapePersistClient getCloudDriveServiceClient() {
        return getCloudDriveServiceClientManager().getCloudDriveServiceClient(getIdentityManager().getMAPAccountSharedPref());
    }

    /**
     * Uses the same per-account client and cache lookup as getCloudDriveServiceClient and returns
     * only its endpoints cache.
     */
    public static SharedPreferenceEndpointsCache getEndpointsCache() {
        return getCloudDriveServiceClientManager().getOrCreateClientCachePair(getIdentityManager().getMAPAccountSharedPref()).endpointsCache;
    }

    public static CloudDriveServiceClientManager getCloudDriveServiceClientManager() {
        if (sCloudDriveServiceClientManager == null) {
            sCloudDriveServiceClientManager = new CloudDriveServiceClientManager(mContext);
        }
        return sCloudDriveServiceClientManager;
    }

    /**
     * Opens a private preferences file named after the account preference name, so each such name
     * gets its own file.
     */
    public static SharedPreferences getUserSpecificSharedPreferences() {
        return mContext.getSharedPreferences(getIdentityManager().getMAPAccountSharedPref(), Context.MODE_PRIVATE);
    }

    public static MobileAppTrackerManager getMobileAppTrackerManager() {
        if (sMobileAppTrackerManager == null) {
            sMobileAppTrackerManager = new MobileAppTrackerManager();
        }
        return sMobileAppTrackerManager;
    }

    public static AndroidLogWrapper getLogger() {
        if (sLogger == null) {
            sLogger = new AndroidLogWrapper();
        }
        return sLogger;
    }

    /**
     * Creating the lookup also creates the logger through getLogger, so both share one logger
     * instance.
     */
    public static NodeActionLookup getNodeActionLookup() {
        if (sNodeActionLookup == null) {
            sNodeActionLookup = new NodeActionLookup(getLogger());
        }
        return sNodeActionLookup;
    }
}
