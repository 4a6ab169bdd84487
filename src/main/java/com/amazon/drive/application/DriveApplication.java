/*
 * Runs at process start: it creates the ApplicationScope instance and registers three activity
 * lifecycle listeners, including DriveActivityLifecycleCallbacks. It also sets up crash detection
 * and applies the app theme. DriveActivityLifecycleCallbacks counts started activities to tell a
 * fresh launch from a configuration change. A fresh launch records launch metrics, calls
 * RatingsNudgeManager.onApplicationLaunch and refreshes subscription information. On each resume
 * it remembers the top activity. It also checks the cached kill-switch state, refreshing it on a
 * background thread when the cache has expired and showing an exit dialog when the app is killed.
 * RatingsNudgeManager reads mTopActivity from this listener to find the current activity.
 */
package com.amazon.drive.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.View;

import com.amazon.device.crashmanager.CrashDetectionHelper;
import com.amazon.drive.R;
import com.amazon.drive.banner.RatingsNudgeManager;
import com.amazon.drive.cds.DriveUploadService;
import com.amazon.drive.dialogs.MaterialDialog;
import com.amazon.drive.kill.KillSwitchManager;
import com.amazon.drive.kill.RefreshCacheRunnable;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.metric.business.SessionManager;
import com.amazon.drive.util.DeviceUtil;
import com.amazon.drive.util.Optional;

import java.lang.ref.WeakReference;

public class DriveApplication extends Application {
    private final String TAG = DriveApplication.class.toString();
    public DriveActivityLifecycleCallbacks mActivityLifecycleCallbacks;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "App Created!!");
        // The scope must exist before the next line, because getBusinessMetricReporter and every
        // other getter read the context that this constructor stores.
        if (ApplicationScope.sInstance == null) {
            ApplicationScope.sInstance = new ApplicationScope(this);
        }
        BusinessMetricReporter businessMetricReporter = ApplicationScope.getBusinessMetricReporter();

        // ApplicationScope.mContext is this application object, stored by the constructor above.
        MetricsReporter metricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        mActivityLifecycleCallbacks = new DriveActivityLifecycleCallbacks(
                metricsReporter,
                businessMetricReporter,
                PreferenceManager.getDefaultSharedPreferences(this));
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        registerActivityLifecycleCallbacks(new SessionManager(businessMetricReporter, metricsReporter));
        registerActivityLifecycleCallbacks(ApplicationScope.getMobileAppTrackerManager());

        // substring(0, 31) keeps the first 31 characters of the device UUID and throws if the UUID
        // is shorter than 31 characters.
        CrashDetectionHelper.setUpCrashDetection("CRASH_DETECTION_APP_ID", DeviceUtil.getDeviceUUID(this).substring(0, 31),
                ApplicationScope.getIdentityManager(), MetricsReporter.getInstance(ApplicationScope.mContext).mMetricsFactory, this);

        setTheme(R.style.Theme_Drive);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is only installed for debug builds
        if ("release".equals("debug")) {
            MultiDex.install(this);
        }
    }

    /**
     * Kept as a public field of the application so that RatingsNudgeManager can find the current
     * top activity through it.
     */
    public static class DriveActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks,
            KillSwitchManager.AppKilledListener {
        /**
         * Weak reference to the most recently resumed activity; used for showing the kill switch dialog.
         */
        public WeakReference<Activity> mTopActivity;
        /**
         * The most recently resumed activity until its instance state gets saved, then null.
         */
        public WeakReference<Activity> mPreSavedInstanceStateTopActivity;
        private final String TAG = DriveActivityLifecycleCallbacks.class.toString();
        private final String SOURCE = DriveActivityLifecycleCallbacks.class.getSimpleName();
        /**
         * Count of activities that have started but not yet stopped; a value of 0 means no
         * activity is visible.
         */
        int activitiesRunning = 0;
        /**
         * Set when an activity is destroyed for a configuration change, so that the restart which
         * follows is not counted as a new launch.
         */
        boolean configChange = false;

        private KillSwitchManager mKillSwitchManager;
        private final MetricsReporter mMetricsReporter;
        private final BusinessMetricReporter mBusinessMetricReporter;

        public DriveActivityLifecycleCallbacks(
                final MetricsReporter metricsReporter,
                final BusinessMetricReporter businessMetricReporter,
                final SharedPreferences sharedPreferences) {
            mMetricsReporter = metricsReporter;
            mBusinessMetricReporter = businessMetricReporter;
            mKillSwitchManager = new KillSwitchManager(sharedPreferences, this);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {
            // Example: the user rotates the only activity. It stops and the count drops to 0, then
            // it is destroyed while changing configurations, which sets configChange. The new
            // instance starts with a count of 0, but configChange is true, so no launch is
            // recorded.
            if (activitiesRunning == 0 &&
                    !configChange) {
                Log.d(TAG, "Application Started");
                mMetricsReporter.recordCount(SOURCE, Metric.APP_LAUNCHED, 1L);
                mBusinessMetricReporter.recordEvent(SOURCE, BusinessMetric.AppLaunched);
                RatingsNudgeManager.onApplicationLaunch();
                DriveUploadService.refreshSubscriptionInformation();
            }
            // Cleared on every start so that a flag left over from one configuration change cannot
            // suppress a later real launch.
            configChange = false; // already processed it
            activitiesRunning++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Both references are replaced on every resume, so they always point at the most
            // recently resumed activity.
            mTopActivity = new WeakReference<>(activity);
            mPreSavedInstanceStateTopActivity = mTopActivity;

            // Refresh the kill switch state in the background when the cached value has expired
            boolean shouldRefresh;
            // No refresh is started while the cache says the app is killed. Otherwise a refresh is
            // due when last_update is missing (default -1, so absent) or when now is at or past
            // last_update + CACHE_EXPIRATION_WINDOW. For example, with last_update = T, a resume
            // before T + window skips the refresh and a resume at or after it starts one.
            if (mKillSwitchManager.isAppKilledCacheValue()) {
                shouldRefresh = false;
            } else {
                long lastUpdate = mKillSwitchManager.mSharedPreferences.getLong("last_update", -1L);
                Optional<Long> lastUpdateTime = lastUpdate >= 0L ? Optional.of(lastUpdate) : Optional.<Long>absent();
                shouldRefresh = !(lastUpdateTime.mHasValue
                        && KillSwitchManager.now() < lastUpdateTime.get() + KillSwitchManager.CACHE_EXPIRATION_WINDOW);
            }
            // mIsRefreshing stops a second refresh thread from starting while one is still
            // running.
            if (shouldRefresh && !mKillSwitchManager.mIsRefreshing) {
                new Thread(new RefreshCacheRunnable(mKillSwitchManager)).start();
            }

            // Reads the cached value as it stands now; the refresh thread started above is not
            // awaited, so its result only matters on a later resume or through onAppKilled.
            if (mKillSwitchManager.isAppKilledCacheValue()) {
                showKillSwitchDialog(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {
            // Pairs with the increment in onActivityStarted; a value of 0 here makes the next
            // start a candidate for a new launch.
            activitiesRunning--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // Cleared only when the activity being saved is the one it references; saves from
            // other activities leave it unchanged.
            if (mPreSavedInstanceStateTopActivity != null && activity == mPreSavedInstanceStateTopActivity.get()) {
                mPreSavedInstanceStateTopActivity = null;
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only a destroy caused by a configuration change sets the flag; a normal finish
            // leaves it false, so the next start from 0 counts as a launch.
            if (activity.isChangingConfigurations()) {
                configChange = true;
            }
        }

        /**
         * Listener method; this object registered itself with KillSwitchManager in the
         * constructor. It shows the dialog on the last resumed activity, or does nothing if that
         * activity has been garbage-collected.
         */
        @Override
        public final void onAppKilled() {
            Activity activity = mTopActivity.get();
            if (activity != null) {
                showKillSwitchDialog(activity);
            }
        }

        /**
         * Shows the kill switch dialog; confirming it closes the app.
         */
        private void showKillSwitchDialog(final Activity activity) {
            // The dialog belongs to the given activity. Its only button finishes that activity and
            // then ends the whole process with System.exit(0).
            new MaterialDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.kill_switch_dialog_message))
                    .setTitle(activity.getString(R.string.kill_switch_dialog_title))
                    .setPositiveButton(activity.getString(R.string.kill_switch_dialog_positive_text), new View.OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            activity.finish();
                            System.exit(0);
                        }
                    })
                    .create()
                    .mAlertDialog.show();
        }
    }
}
