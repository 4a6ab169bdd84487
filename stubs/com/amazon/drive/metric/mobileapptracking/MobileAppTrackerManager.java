// Stand-in for the install/ad attribution tracker (an ad service, not rebuilt): it only logs.
package com.amazon.drive.metric.mobileapptracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class MobileAppTrackerManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "MobileAppTrackerManager";

    public void startTracking(final Activity activity) {
        Log.i(TAG, "tracking not sent: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
