// Stand-in for the crash-report service's client (crash reporting can't be had here): it keeps
// what it was set up with and logs, and uploads nothing.
package com.amazon.device.crashmanager;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.MetricsFactory;
import com.amazon.device.utils.OAuthHelper;

public class CrashDetectionHelper {
    private static final String TAG = "CrashDetectionHelper";
    private static CrashDetectionHelper sInstance;

    public final String mAppId;
    public final String mDeviceId;

    private CrashDetectionHelper(final String appId, final String deviceId) {
        mAppId = appId;
        mDeviceId = deviceId;
    }

    public static synchronized void setUpCrashDetection(final String appId, final String deviceId,
            final OAuthHelper oAuthHelper, final MetricsFactory metricsFactory, final Context context) {
        sInstance = new CrashDetectionHelper(appId, deviceId);
        Log.i(TAG, "crash detection set up for " + appId);
    }

    /** Null until setUpCrashDetection has run. */
    public static synchronized CrashDetectionHelper getInstance() {
        return sInstance;
    }

    public void uploadCrashReportAsync() {
        Log.i(TAG, "no crash reports to upload");
    }
}
