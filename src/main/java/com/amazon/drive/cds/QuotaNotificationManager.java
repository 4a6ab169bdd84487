/*
 * Checks the account's free storage after a quota fetch and, the first time it drops near the
 * limit, shows a near-quota banner in the given view group. The fetch result arrives through the
 * AsyncHandler callbacks. onSuccess records the check time, decides whether the account is near
 * quota, and posts banner construction to the main thread. A preferences flag keeps the banner
 * from reappearing on later successes; it is cleared once free space climbs back to 250 MB or
 * more. Banner displays and button clicks are reported to the business metric reporter with the
 * banner type's event tag.
 */
package com.amazon.drive.cds;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.clouddrive.handlers.AsyncHandler;
import com.amazon.clouddrive.model.CloudDriveRequest;
import com.amazon.clouddrive.model.GetAccountQuotaResponse;
import com.amazon.drive.R;
import com.amazon.drive.activity.SettingsWebViewActivity;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.ui.BottomBanner;
import com.amazon.mixtape.persist.MixtapePersistClient;

import java.util.concurrent.TimeUnit;

public class QuotaNotificationManager implements AsyncHandler {

    private static final String TAG = QuotaNotificationManager.class.toString();
    /**
     * Source name passed with every business metric this class records. It is the simple class
     * name, unlike TAG, which uses toString and so carries the "class " prefix and package.
     */
    static final String METRIC_SOURCE = QuotaNotificationManager.class.getSimpleName();
    /** How frequently quota info should be fetched. */
    public static final long QUOTA_CHECK_WINDOW = TimeUnit.MILLISECONDS.convert(5L, TimeUnit.MINUTES);

    public final MixtapePersistClient mCloudDriveServiceClient;
    private final Context mAppContext;
    /**
     * Holds the has_shown_near_quota flag and last_quota_check_time. Both are written with apply,
     * so the in-memory values change at once while the disk write happens later.
     */
    public final SharedPreferences mSharedPreferences = ApplicationScope.getUserSpecificSharedPreferences();
    public final ViewGroup mBannerHolder;
    final BusinessMetricReporter mBusinessMetricReporter;

    /**
     * Each constant carries the view ID used to find or create its banner, the message and
     * manage-storage button strings, and the tag attached to its metrics.
     */
    enum BannerType {
        NEAR_QUOTA_WARNING("NearQuota");

        // Resource IDs
        private final int mBannerId;
        private final int mMessageStringId;
        private final int mManageStorageButtonTitleStringId;
        final String mEventTag;

        /**
         * Every constant receives the near-quota resource IDs whichever constant it is; only the
         * event tag comes from the argument.
         */
        private BannerType(final String eventTag) {
            mBannerId = R.id.near_quota_warning_banner;
            mMessageStringId = R.string.near_quota_banner_message;
            mManageStorageButtonTitleStringId = R.string.near_quota_banner_manage_storage_button_title;
            mEventTag = eventTag;
        }
    }

    @Override
    public final void onCanceled(final CloudDriveRequest request) {
        Log.wtf(TAG, "Quota info fetch was cancelled");
    }

    @Override
    public final void onError(final CloudDriveRequest request, final Exception e) {
        Log.e(TAG, "Could not fetch quota info", e);
    }

    @Override
    public final void onSuccess(final CloudDriveRequest request, final Object o) {
        // The cast assumes o is a GetAccountQuotaResponse; any other type throws
        // ClassCastException before the check time is stored. Near quota means 0 < available <
        // 262144000 bytes (250 × 1024 × 1024). For example, 100000000 qualifies, while 0 does not,
        // so no banner is shown for 0.
        final GetAccountQuotaResponse result = (GetAccountQuotaResponse) o;
        // Update the time of the last successful quota check.
        mSharedPreferences.edit().putLong("last_quota_check_time", now()).apply();

        // Determine whether near quota or not (less than 250 MB available).
        boolean isNearQuota = (result.available > 0
                && result.available < 262144000L);

        // If we need to show warning banner for first time, do it.
        if (!hasShownNearQuotaWarning() && isNearQuota) {
            // Views may only be touched on the main thread, so the banner work is posted to its
            // looper. The flag is checked here but set inside the runnable, so two quick successes
            // can both post.
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public final void run() {
                            final BannerType type = BannerType.NEAR_QUOTA_WARNING;
                            // Keeps a second banner with the same ID out of the holder, as can
                            // happen after the double post above. The flag is still set either
                            // way.
                            if (mBannerHolder.findViewById(type.mBannerId) == null) {
                                BottomBanner.Builder builder =
                                        new BottomBanner.Builder(mBannerHolder, type.mBannerId);
                                // Strings are resolved through the application context, while the
                                // click handler below starts the activity from the holder view's
                                // context.
                                builder.mMessage = getString(type.mMessageStringId);
                                // The negative button opens storage management and the positive
                                // one only records a CancelBanner event. Neither listener here
                                // removes the banner itself.
                                builder
                                        .withNegativeButton(
                                                getString(
                                                        type.mManageStorageButtonTitleStringId),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public final void onClick(View view) {
                                                        Context context =
                                                                mBannerHolder.getContext();
                                                        // Explicit intent to SettingsWebViewActivity with
                                                        // the manage-storage action. A ViewManageStorage
                                                        // event with the banner's tag is recorded after the
                                                        // launch.
                                                        Intent intent =
                                                                new Intent(context, SettingsWebViewActivity.class);
                                                        intent.setAction(
                                                                "com.amazon.drive.VIEW_MANAGE_STORAGE");
                                                        context.startActivity(intent);
                                                        mBusinessMetricReporter
                                                                .recordEventWithEventTag(
                                                                        METRIC_SOURCE,
                                                                        BusinessMetric.ViewManageStorage,
                                                                        type.mEventTag);
                                                    }
                                                })
                                        .withPositiveButton(
                                                getString(R.string
                                                        .quota_banner_dismiss_title),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public final void onClick(
                                                            View view) {
                                                        mBusinessMetricReporter
                                                                .recordEventWithEventTag(
                                                                        METRIC_SOURCE,
                                                                        BusinessMetric.CancelBanner,
                                                                        type.mEventTag);
                                                    }
                                                })
                                        .build()
                                        .show();
                                // ViewedBanner is recorded only when a banner was actually built
                                // here, not when one was already present.
                                mBusinessMetricReporter.recordEventWithEventTag(
                                        METRIC_SOURCE, BusinessMetric.ViewedBanner,
                                        type.mEventTag);
                            }
                            setHasShownNearQuotaWarning(true);
                        }
                    });
        }
        // If user freed space, allow us to show that banner again later if needed
        else if (hasShownNearQuotaWarning()
                && result.available >= 262144000L) {
            // Re-arms the warning once available reaches 262144000 bytes or more, for example
            // 300000000 after space is freed. A value of 0 neither shows the banner nor clears the
            // flag.
            setHasShownNearQuotaWarning(false);
        }
    }

    /**
     * The application context is taken from ApplicationScope, not from bannerHolder, so string
     * lookups do not depend on the holder. No quota request is made here.
     */
    public QuotaNotificationManager(final MixtapePersistClient cloudDriveServiceClient,
                                    final BusinessMetricReporter businessMetricReporter,
                                    final ViewGroup bannerHolder) {
        mCloudDriveServiceClient = cloudDriveServiceClient;
        mBusinessMetricReporter = businessMetricReporter;
        mAppContext = ApplicationScope.mContext;
        mBannerHolder = bannerHolder;
    }

    /**
     * Defaults to false when the key is absent, so the first near-quota result shows the banner.
     */
    private boolean hasShownNearQuotaWarning() {
        return mSharedPreferences.getBoolean("has_shown_near_quota", false);
    }

    final void setHasShownNearQuotaWarning(final boolean hasShown) {
        mSharedPreferences.edit().putBoolean("has_shown_near_quota", hasShown).apply();
    }

    final String getString(final int stringId) {
        return mAppContext.getResources().getString(stringId);
    }

    /**
     * Wall-clock milliseconds, the unit stored as last_quota_check_time and used by
     * QUOTA_CHECK_WINDOW, which converts 5 minutes to 300000.
     */
    public static long now() {
        return System.currentTimeMillis();
    }
}
