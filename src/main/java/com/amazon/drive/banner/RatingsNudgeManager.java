/*
 * Decides when to show a rating prompt banner and records the user's answer in the per-account
 * preferences. onApplicationLaunch runs on each fresh launch. It resets the counters when the
 * stored version is missing or below 1.4.0, then adds one to the launch counter.
 * showNudgeBannerIfNecessary checks its conditions on a background thread. If they all hold, it
 * posts to the main thread after 15 seconds and re-checks the view conditions there before showing
 * the prompt. Answering leads to either a rate banner or a feedback banner, and choosing to rate
 * or to give feedback marks the nudge acknowledged, which stops all future prompts. The static
 * initializer reads ApplicationScope, so the scope must be set up before this class is first used.
 */
package com.amazon.drive.banner;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.drive.R;
import com.amazon.drive.activity.MainActivity;
import com.amazon.drive.activity.SettingsWebViewActivity;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.application.DriveApplication;
import com.amazon.drive.metric.CustomerEngagement;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.service.ColdBootHelperService;
import com.amazon.drive.ui.BottomBanner;
import com.amazon.drive.util.AppStoreUtil;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.drive.util.Optional;
import com.amazon.drive.util.Version;
import com.amazon.drive.util.feedback.HelpAndFeedbackUtil;

import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

public class RatingsNudgeManager {
    static final String METRIC_SOURCE = RatingsNudgeManager.class.getSimpleName();
    /**
     * 15 seconds, converted to 15000 milliseconds for postDelayed.
     */
    private static final long NUDGE_BANNER_DELAY = TimeUnit.SECONDS.toMillis(15);
    /**
     * A stored version below this one, or no stored version, makes onApplicationLaunch reset the
     * counters.
     */
    private static final Version RESET_NUDGE_APP_VERSION = new Version(1, 4, 0);
    private static final String APP_VERSION_KEY = "nudge_app_version";
    private static final String NUM_NUDGES_DISPLAYED_KEY = "num_nudges_displayed";
    private static final String NUM_LAUNCHES_SINCE_LAST_DISPLAYED_KEY = "num_launches_since_last_displayed_nudge";
    private static final String HAS_USER_ACKNOWLEDGED_RATING_KEY = "nudge_acknowledged";
    private static final String TIME_LAST_DISPLAYED_MILLIS_NUDGE_KEY = "time_last_displayed_millis_nudge";
    /**
     * Launches needed since the last display; after a display the counter is 0, so the third later
     * launch makes it 3 and meets this.
     */
    private static final int NUM_LAUNCHES_BEFORE_NUDGE = 3;
    /**
     * Compared against whole days: toDays truncates, so 13.9 days since the last display counts as
     * 13 and fails.
     */
    private static final long TIME_BETWEEN_DISPLAYED_NUDGES_IN_DAYS = 14L;
    /**
     * Minimum whole days since the first_engaged_millis stored by CustomerEngagement.
     */
    private static final long TIME_SPENT_BEFORE_NUDGE_IN_DAYS = 3L;
    static MetricsReporter sMetricsReporter;
    static BusinessMetricReporter sBusinessMetricReporter;
    private static CustomerEngagement customerEngagement;


    static {
        // Runs when the class is first used and reads the scope's context, so it relies on
        // DriveApplication.onCreate having created ApplicationScope already.
        sMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        sBusinessMetricReporter = ApplicationScope.getBusinessMetricReporter();
        customerEngagement = CustomerEngagement.getInstance();
    }

    public static void onApplicationLaunch() {
        // The counters live in per-account preferences, so launches are counted only while an
        // account is registered.
        if (!ApplicationScope.getIdentityManager().isAccountRegistered()) {
            return;
        }

        // Example: a stored version of 1.3.5 compares below 1.4.0, so the current version is saved
        // and the counters and the acknowledged flag are cleared; a stored 1.4.0 compares as 0 and
        // nothing is reset. The last-display time is not cleared.
        if (!(getAppVersion().mHasValue && getAppVersion().get().compareTo(RESET_NUDGE_APP_VERSION) >= 0)) {
            Version.putVersion(ApplicationScope.getUserSpecificSharedPreferences(), APP_VERSION_KEY, Version.CURRENT_APP_VERSION);
            ApplicationScope.getUserSpecificSharedPreferences().edit()
                    .putInt(NUM_NUDGES_DISPLAYED_KEY, 0)
                    .putInt(NUM_LAUNCHES_SINCE_LAST_DISPLAYED_KEY, 0)
                    .putBoolean(HAS_USER_ACKNOWLEDGED_RATING_KEY, false)
                    .apply();
        }

        // Counts this launch, so a launch that has just reset the counter leaves it at 1.
        ApplicationScope.getUserSpecificSharedPreferences().edit().putInt(NUM_LAUNCHES_SINCE_LAST_DISPLAYED_KEY, getNumLaunchesSinceLastDisplayed() + 1).apply();
    }

    /**
     * Returns at once; the checks run on the AsyncTask executor and the banner is added later on
     * the main thread.
     */
    public static void showNudgeBannerIfNecessary(final ViewGroup bannerHolder) {

        //Check the conditions on a background thread so that the UI thread is not blocked
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                // All conditions must hold. When no nudge has been shown, the last-display time
                // defaults to 0 and passes; a missing first_engaged_millis defaults to the
                // current time and fails. Short-circuiting runs the database query only after the
                // cheaper preference checks pass.
                if (!ApplicationScope.getUserSpecificSharedPreferences().getBoolean(HAS_USER_ACKNOWLEDGED_RATING_KEY, false)
                        && ColdBootHelperService.isColdBootFinished()
                        && getNumLaunchesSinceLastDisplayed() >= NUM_LAUNCHES_BEFORE_NUDGE
                        && TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - ApplicationScope.getUserSpecificSharedPreferences().getLong(TIME_LAST_DISPLAYED_MILLIS_NUDGE_KEY, 0L))
                        >= TIME_BETWEEN_DISPLAYED_NUDGES_IN_DAYS
                        && TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - customerEngagement.sharedPreferences.getLong("first_engaged_millis", System.currentTimeMillis()))
                        >= TIME_SPENT_BEFORE_NUDGE_IN_DAYS
                        && !doesDbContainFile()
                        && bannerHolder.getChildCount() == 0
                        && getTopActivity() instanceof MainActivity
                        && !getTopActivity().isDestroyed()) {
                    // A Handler on the main looper makes r run on the UI thread, where the banner
                    // views may be changed.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    final Runnable r = new Runnable() {
                        public void run() {
                            // Re-checked because, during the 15-second delay, another banner may
                            // have filled the holder or the top activity may have changed or been
                            // destroyed.
                            if (bannerHolder.getChildCount() == 0
                                    && getTopActivity() instanceof MainActivity
                                    && !getTopActivity().isDestroyed()) {
                                BottomBanner.Builder nudgeBannerBuilder = new BottomBanner.Builder(bannerHolder, R.id.nudge_banner);
                                nudgeBannerBuilder.mMessage = ApplicationScope.mContext.getString(R.string.nudge_banner_message);
                                // The negative answer on the first banner does not end the flow;
                                // it opens a feedback banner in the same holder.
                                nudgeBannerBuilder.withNegativeButton(ApplicationScope.mContext.getString(R.string.nudge_banner_negative), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BottomBanner.Builder feedbackBannerBuilder = new BottomBanner.Builder(bannerHolder, R.id.nudge_feedback_banner);
                                        feedbackBannerBuilder.mMessage = ApplicationScope.mContext.getString(R.string.feedback_banner_message);
                                        feedbackBannerBuilder.withNegativeButton(ApplicationScope.mContext.getString(R.string.feedback_banner_negative), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Declining feedback still marks the nudge
                                                // acknowledged, so it is never shown again unless
                                                // onApplicationLaunch resets the flag.
                                                markNudgeAcknowledged();
                                                sMetricsReporter.recordCount(METRIC_SOURCE, Metric.RATE_NO_FEEDBACK, 1L);
                                                sBusinessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.RateNoFeedback);
                                            }
                                        });

                                        feedbackBannerBuilder.withPositiveButton(ApplicationScope.mContext.getString(R.string.feedback_banner_positive), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                markNudgeAcknowledged();
                                                HelpAndFeedbackUtil.sendFeedback(getTopActivity(), SettingsWebViewActivity.getCustomerMarketplace());
                                                sMetricsReporter.recordCount(METRIC_SOURCE, Metric.RATE_SEND_FEEDBACK, 1L);
                                                sBusinessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.RateSendFeedback);
                                            }
                                        });

                                        feedbackBannerBuilder.build().show();
                                    }
                                });

                                // The positive answer opens a second banner that asks the user to
                                // rate now or later.
                                nudgeBannerBuilder.withPositiveButton(ApplicationScope.mContext.getString(R.string.nudge_banner_positive), new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v1) {
                                        BottomBanner.Builder rateBannerBuilder = new BottomBanner.Builder(bannerHolder, R.id.nudge_rate_banner);
                                        rateBannerBuilder.mMessage = ApplicationScope.mContext.getString(R.string.rate_banner_message);

                                        rateBannerBuilder.withNegativeButton(ApplicationScope.mContext.getString(R.string.rate_banner_negative), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Later only records metrics and leaves the flag
                                                // unset, so the nudge can return once the launch and
                                                // day conditions hold again.
                                                sMetricsReporter.recordCount(METRIC_SOURCE, Metric.RATE_LATER, 1L);
                                                sBusinessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.RateLater);
                                            }
                                        });

                                        rateBannerBuilder.withPositiveButton(ApplicationScope.mContext.getString(R.string.rate_banner_positive), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                markNudgeAcknowledged();
                                                // The package name comes from the clicked view's
                                                // context, which is this app's package.
                                                Context context = v.getContext();
                                                AppStoreUtil.openAppInAppStore(getTopActivity(), context.getPackageName());
                                                sMetricsReporter.recordCount(METRIC_SOURCE, Metric.RATED_THE_APP, 1L);
                                                sBusinessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.RatedTheApp);
                                            }
                                        });

                                        rateBannerBuilder.build().show();
                                    }
                                });

                                nudgeBannerBuilder.build().show();

                                // After a display the launch counter goes back to 0 and the time
                                // is recorded, so both the 3-launch and the 14-day conditions must
                                // be met again before the next display.
                                ApplicationScope.getUserSpecificSharedPreferences().edit()
                                        .putInt(NUM_NUDGES_DISPLAYED_KEY, ApplicationScope.getUserSpecificSharedPreferences()
                                                .getInt(NUM_NUDGES_DISPLAYED_KEY, 0) + 1)
                                        .putInt(NUM_LAUNCHES_SINCE_LAST_DISPLAYED_KEY, 0)
                                        .putLong(TIME_LAST_DISPLAYED_MILLIS_NUDGE_KEY, System.currentTimeMillis())
                                        .apply();

                                sBusinessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.RatingNudgeDisplayed);
                                sMetricsReporter.recordCount(METRIC_SOURCE, Metric.RATING_NUDGE_DISPLAYED, 1L);
                            }
                        }
                    };

                    //Show the banner on the UI thread after a delay
                    handler.postDelayed(r, NUDGE_BANNER_DELAY);
                }
            }
        });

    }

    /**
     * Once this is true, the first check in showNudgeBannerIfNecessary always fails, until a
     * version reset in onApplicationLaunch clears it.
     */
    private static void markNudgeAcknowledged() {
        ApplicationScope.getUserSpecificSharedPreferences().edit().putBoolean(HAS_USER_ACKNOWLEDGED_RATING_KEY, true).apply();
    }

    /**
     * An empty result is handled like an old version by onApplicationLaunch and triggers a reset.
     */
    private static Optional<Version> getAppVersion() {
        return Version.getVersion(ApplicationScope.getUserSpecificSharedPreferences(), APP_VERSION_KEY);
    }

    /**
     * Returns 0 when the counter has never been written.
     */
    private static int getNumLaunchesSinceLastDisplayed() {
        return ApplicationScope.getUserSpecificSharedPreferences().getInt(NUM_LAUNCHES_SINCE_LAST_DISPLAYED_KEY, 0);
    }

    /**
     * Casts the stored context to DriveApplication and reads its listener's mTopActivity; the
     * result is null if that activity has been garbage-collected, and instanceof then fails in the
     * callers.
     */
    static Activity getTopActivity() {
        return ((DriveApplication) ApplicationScope.mContext).mActivityLifecycleCallbacks.mTopActivity.get();
    }

    /**
     * Returns true when at least one node of kind FILE has the AVAILABLE status, and false when
     * the cursor is null or empty, so the nudge appears only while this is false. The cursor is
     * closed in finally even if the query throws.
     */
    private static boolean doesDbContainFile() {
        final Uri uri = ContentProviderUtil.getNodesUri(ApplicationScope.getIdentityManager().getMAPAccountSharedPref());
        Cursor nodeCursor = null;
        try {
            // Add a '1' limit for optimization
            nodeCursor = ApplicationScope.mContext.getContentResolver().query(uri.buildUpon().appendQueryParameter("limit", "1").build(),
                    new String[] { "node_id" },
                    "status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE') AND kind =  'FILE'", null, null);

            return nodeCursor != null && nodeCursor.getCount() > 0;
        } finally {
            IOUtils.closeQuietly(nodeCursor);
        }

    }
}
