package com.amazon.drive.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.DriveUploadService;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.ui.BottomBanner;

/**
 * The central class controlling how background uploads are allowed/disabled by
 * this application.
 */
public class UploadSettingsManager {
    /**
     * Source name attached to every metric this class records.
     */
    static final String METRIC_SOURCE = UploadSettingsManager.class.getSimpleName();

    /**
     * Exclusive banners to show to the user.
     */
    enum BannerType {
        /**
         * preferenceKey is a boolean in the user-specific preferences, set to true once the user
         * has picked a banner button; eventTag goes with each banner metric event.
         */
        INITIAL("initial_upload_banner_shown", "Initial");

        final String eventTag;
        final String preferenceKey;

        /**
         * The constructor takes preferenceKey first, then eventTag, which is the reverse of the
         * field order.
         */
        BannerType(final String preferenceKey, final String eventTag) {
            this.eventTag = eventTag;
            this.preferenceKey = preferenceKey;
        }
    }

    /**
     * Checks if the user has allowed this application to upload on WAN
     * networks. Note that it does not check if there is a WAN connection that
     * is available for the application to use.
     *
     * @return true if this application is allowed by the user to use WAN for
     *         uploading content, false otherwise
     */
    public static boolean isWANUploadEnabled() {
        final SharedPreferences prefs = ApplicationScope.getUserSpecificSharedPreferences();
        // Defaults to true, so WAN uploading is allowed until the user turns it off.
        return prefs.getBoolean("upload_on_wan_enabled", true);
    }

    /**
     * Sets if the user has allowed this application to upload on WAN networks,
     * records the change in the metrics and starts the DriveUploadService so
     * that the new setting is applied.
     *
     * @param allow true to allow this application to use WAN for uploading
     *            content, false to only allow using WiFi for uploading content
     */
    public static void setWANUploadEnabled(boolean allow) {
        final SharedPreferences prefs = ApplicationScope.getUserSpecificSharedPreferences();
        // apply() updates the in-memory value at once, so the service started below reads the new
        // value even before the write reaches disk.
        prefs.edit().putBoolean("upload_on_wan_enabled", allow).apply();

        // The preference is changed first and the DriveUploadService is
        // started afterwards so that it picks up the new value.
        if (allow) {
            // Each branch records the change to both the business reporter and the
            // MetricsReporter.
            ApplicationScope.getBusinessMetricReporter().recordEvent(METRIC_SOURCE, BusinessMetric.TurnedOnWiFi);
            MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(METRIC_SOURCE, Metric.TURNED_ON_WIFI, 1);
        } else {
            ApplicationScope.getBusinessMetricReporter().recordEvent(METRIC_SOURCE, BusinessMetric.TurnedOffWiFi);
            MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(METRIC_SOURCE, Metric.TURNED_OFF_WIFI,
                    1);
        }
        // The service is started whether the setting was turned on or off.
        ApplicationScope.mContext.startService(new Intent(ApplicationScope.mContext, DriveUploadService.class));
    }

    /**
     * Checks if the banner shown flag is false, that the device has WAN
     * connectivity and that the container is empty. If all are true, shows the
     * banner in given container. Once the user picks one of the banner's
     * buttons, the setting is applied and the banner shown flag is set.
     *
     * @param displayContainer the space reserved for displaying the banner
     */
    public static void showInitialUploadSettingBannerIfNeeded(final ViewGroup displayContainer) {
        final BannerType type = BannerType.INITIAL;
        // the banner is shown until the user has made a selection
        final boolean banner_never_displayed = !ApplicationScope.getUserSpecificSharedPreferences().getBoolean(
                type.preferenceKey, false);
        // The flag is set only from the button handlers, so the banner is offered again on later
        // calls until the user picks a button.
        if (!banner_never_displayed) {
            return; // nothing to do
        }

        // show initial upload setting banner if we have WAN conn and nothing to
        // show already
        if (hasWANConnectivity() && displayContainer.getChildCount() == 0) {
            ApplicationScope.getBusinessMetricReporter()
                    .recordEventWithEventTag(METRIC_SOURCE, BusinessMetric.WiFiFeatureBannerShown, type.eventTag);
            MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(METRIC_SOURCE,
                    Metric.WIFI_FEATURE_BANNER_SHOWN, 1);
            final BottomBanner.Builder builder = new BottomBanner.Builder(displayContainer, R.id.upload_on_wan_banner);
            builder.mMessage = ApplicationScope.mContext.getString(R.string.upload_on_wan_banner_message);
            // The positive button limits uploads to WiFi and the negative button allows WAN.
            builder.withPositiveButton(ApplicationScope.mContext.getString(R.string.upload_on_wan_banner_wifi_only),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    // The setting is stored and the service started before the
                                    // shown flag is written.
                                    setWANUploadEnabled(false);
                                    ApplicationScope.getUserSpecificSharedPreferences().edit()
                                            .putBoolean(type.preferenceKey, true).apply();
                                    ApplicationScope.getBusinessMetricReporter().recordEventWithEventTag(METRIC_SOURCE,
                                            BusinessMetric.WiFiFeatureBannerWiFi, type.eventTag);
                                    MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(METRIC_SOURCE,
                                                    Metric.WIFI_FEATURE_BANNER_WIFI, 1);
                                }
                            })
                    .withNegativeButton(ApplicationScope.mContext.getString(R.string.upload_on_wan_banner_allow_wan),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    setWANUploadEnabled(true);
                                    ApplicationScope.getUserSpecificSharedPreferences().edit()
                                            .putBoolean(type.preferenceKey, true).apply();
                                    ApplicationScope.getBusinessMetricReporter().recordEventWithEventTag(METRIC_SOURCE,
                                            BusinessMetric.WiFiFeatureBannerCellular, type.eventTag);
                                    MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(METRIC_SOURCE,
                                                    Metric.WIFI_FEATURE_BANNER_CELLULAR, 1);
                                }
                            }).build().show();
        }
    }

    /**
     * This method takes a snapshot of current connectivity state from the
     * device and returns it right away.
     * <p/>
     * This method is backed by {@link android.net.ConnectivityManager} and is
     * neither cached nor stateful, so a result of this method does not
     * guarantee that a following request will have WAN connectivity.
     * <p/>
     * This method does not verify that {@link ConnectivityManager
     * #getActiveNetworkInfo()} is the WAN network type. A WAN connection is
     * reported whether it is active or inactive.
     *
     * @return {@code true} if the device reports a WAN network or
     *         {@code false}.
     */
    public static boolean hasWANConnectivity() {
        final ConnectivityManager connMgr = (ConnectivityManager) ApplicationScope.mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null when the device has no mobile network type, so this tests
        // whether the hardware exists, not whether it is connected.
        final NetworkInfo wanNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return wanNetInfo != null;
    }
}
