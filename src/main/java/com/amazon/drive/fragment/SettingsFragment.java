/*
 * Builds the settings screen from an XML preference resource, then adjusts it in onCreate. It sets
 * the summaries, wires sign-out and the WAN-upload switch, and drops the upload group or the
 * rooted-device disclaimer when they don't apply. Clicks on the legal, storage and help entries go
 * through onPreferenceTreeClick, each of which first checks the network and shows a no-network
 * dialog instead when offline. onCreateView switches the activity to a settings theme and
 * onDestroyView restores the app theme. onActivityCreated hands this fragment to the host
 * activity, which must implement SettingsFragmentCallbackListener.
 */
package com.amazon.drive.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.drive.R;
import com.amazon.drive.activity.LegalSettingsActivity;
import com.amazon.drive.activity.SettingsWebViewActivity;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.navigation.Navigator;
import com.amazon.drive.ui.NoNetworkDialogFragment;
import com.amazon.drive.util.ContextUtil;
import com.amazon.drive.util.CopyrightUtil;
import com.amazon.drive.util.UploadSettingsManager;
import com.amazon.drive.util.feedback.HelpAndFeedbackUtil;
import com.amazon.drive.util.feedback.HelpAndFeedbackWebViewUtil;

import java.io.File;

/**
 * A {@link PreferenceFragment} that contains all the settings available to the
 * user.
 */
public class SettingsFragment extends PreferenceFragment {

    /**
     * An interface for notifying the parent Activity that the
     * SettingsFragment has been reloaded.
     */
    public interface SettingsFragmentCallbackListener {
        /**
         * Called from onActivityCreated, so the host hears about each new view of this fragment,
         * including after recreation.
         */
        void onSettingsFragmentReloaded(SettingsFragment fragment);
    }

    /*
     * This is the class name.
     */
    private static final String METRIC_SOURCE = SettingsFragment.class.getSimpleName();

    /*
     * This is the Android metrics reporter object.
     */
    private MetricsReporter mMetricsReporter;

    /*
     * This is the Business metrics reporter.
     */
    private BusinessMetricReporter mBusinessMetricsReporter;

    /*
     * This is the application's navigator.
     */
    private Navigator mNavigator;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Both reporters and the navigator are created here because the click handlers registered
        // below and onPreferenceTreeClick use them later.
        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        mBusinessMetricsReporter = ApplicationScope.getBusinessMetricReporter();
        mNavigator = new Navigator(ContextUtil.contextOf(this));
        mMetricsReporter.recordCount(METRIC_SOURCE, Metric.SETTINGS, 1);

        // Must run before every findPreference call below; a key missing from the XML makes
        // findPreference return null and the chained call fail.
        addPreferencesFromResource(R.xml.settings_preferences);

        // Show the app version as the summary text.
        findPreference("version").setSummary("1.9.1.147.0-google");

        // Sign-out only opens a confirmation dialog through the activity's fragment manager;
        // returning true marks the click as consumed.
        findPreference("sign_out").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(final Preference preference) {
                SignOutDialogFragment
                        .newInstance()
                        .show(SettingsFragment.this.getActivity().getFragmentManager(), null);
                return true;
            }
        });

        // The copyright preference displays the copyright string.
        findPreference("copyright_notice").setSummary(CopyrightUtil.getCopyrightString());

        // Without WAN connectivity the whole upload_settings entry is removed, so the
        // upload_on_wan switch is only wired when it can be seen.
        if (UploadSettingsManager.hasWANConnectivity()) {
            final SwitchPreference wanUpgrade = (SwitchPreference) findPreference("upload_on_wan");
            wanUpgrade.setChecked(UploadSettingsManager.isWANUploadEnabled());
            wanUpgrade.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                    // A SwitchPreference reports its new state as a Boolean; returning true lets
                    // the switch take that state.
                    UploadSettingsManager.setWANUploadEnabled((Boolean) newValue);
                    return true;
                }
            });
        } else {
            getPreferenceScreen().removePreference(findPreference("upload_settings"));
        }

        // Without Cantilever help the entry only offers sending feedback
        if (!HelpAndFeedbackWebViewUtil.shouldUseCantileverHelp(SettingsWebViewActivity.getCustomerMarketplace())) {
            findPreference("help_and_feedback").setTitle(R.string.settings_send_feedback);
        }

        // Add a rooted device warning if appropriate.
        boolean hasSUPaths = false;
        // Finding any one of these su locations counts as a rooted device.
        final String[] pathsThatSuggestRootedDevice = {
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su"
        };
        // Stops at the first path that exists, since one match is enough.
        for (final String pathThatSuggestRootedDevice : pathsThatSuggestRootedDevice) {
            if (new File(pathThatSuggestRootedDevice).exists()) {
                hasSUPaths = true;
                break;
            }
        }
        if (!hasSUPaths) {
            // The disclaimer exists in the XML by default and is removed when no su path was
            // found; only the shown case records a metric.
            getPreferenceScreen().removePreference(findPreference("root_disclaimer"));
        } else {
            // Mark that we have shown the warning and the UI has been
            // manipulated such that it should be shown too
            mMetricsReporter.recordCount(METRIC_SOURCE, Metric.ROOTED_DEVICE_WARNING_SHOWN, 1);
        }

        /*
         * Debug builds get a Debug Settings entry.
         */
        if ("release".equals("debug")) {
            final Activity self = getActivity();
            final Preference debugSettings = new Preference(self);
            debugSettings.setTitle("Debug Settings");
            debugSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    final Fragment fragment = DebugSettingsFragment.newInstance();
                    getFragmentManager()
                            .beginTransaction()
                            .add(R.id.main_container, fragment, null)
                            .addToBackStack(null)
                            .commit();
                    return true;
                }
            });
            final PreferenceCategory debugCategory = new PreferenceCategory(getActivity());
            debugCategory.setTitle("Debug");
            getPreferenceScreen().addPreference(debugCategory);
            getPreferenceScreen().addPreference(debugSettings);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // Set before super.onCreateView so the inflated list picks up the settings theme.
        getActivity().setTheme(R.style.Theme_Drive_Settings);
        final View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        fragmentView.setBackgroundColor(getResources().getColor(R.color.background));
        return fragmentView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast fails with ClassCastException if the host activity does not implement
        // SettingsFragmentCallbackListener.
        final SettingsFragmentCallbackListener listener = (SettingsFragmentCallbackListener) getActivity();
        listener.onSettingsFragmentReloaded(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the theme switch from onCreateView, so the activity returns to its normal theme
        // after this view is gone.
        getActivity().setTheme(R.style.Theme_Drive);
    }

    @Override
    public boolean onPreferenceTreeClick(
            final PreferenceScreen preferenceScreen, final Preference preference) {
        boolean handled;
        final String key = preference.getKey();
        if ("legal".equals(key)) {
            // createAndShowIfNoNetwork returns true when it showed the offline dialog, so the
            // legal screen opens only when it returns false.
            if (!NoNetworkDialogFragment.createAndShowIfNoNetwork(getActivity())) {
                // The Navigator holds the context in a weak reference, which is read at click
                // time.
                final Context context = mNavigator.contextWeakReference.get();
                context.startActivity(new Intent(context, LegalSettingsActivity.class));
            }
            // The click counts as handled even when only the offline dialog appeared.
            handled = true;
        } else if ("manage_storage".equals(key)) {
            if (!NoNetworkDialogFragment.createAndShowIfNoNetwork(getActivity())) {
                mNavigator.contextWeakReference.get().startActivity(new Intent("com.amazon.drive.VIEW_MANAGE_STORAGE"));
            }
            handled = true;
        } else if ("help_and_feedback".equals(key)) {
            if (!NoNetworkDialogFragment.createAndShowIfNoNetwork(getActivity())) {
                HelpAndFeedbackUtil.getHelpIntent(getActivity(), SettingsWebViewActivity.getCustomerMarketplace());
            } else {
                // Offline help clicks are counted, so a no-internet attempt at contacting support
                // is still recorded.
                mMetricsReporter.recordCount(METRIC_SOURCE, Metric.CONTACT_US_NO_INTERNET, 1);
            }
            handled = true;
        } else {
            // Keys not listed here, such as sign_out with its own listener, go to the default
            // PreferenceFragment handling.
            handled = super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return handled;
    }
}
