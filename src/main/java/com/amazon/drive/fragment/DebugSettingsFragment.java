/*
 * Builds a debug settings screen from an XML preference resource and wires each entry to an
 * action: deleting the app cache, wiping the app's data directory and exiting, throwing an
 * uncaught exception, opening a service-outage dialog, and toggling request logging. The
 * request-logging switch is mirrored into the default shared preferences, where the static
 * isRequestLoggingOn reads it without needing a fragment instance. The settings theme is applied
 * when the view is built and swapped back to the main theme when the view is destroyed.
 */
package com.amazon.drive.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * PreferenceFragment for special debug/dev options. Use the {@code debug_settings_preferences.xml} to set preferences for
 * debugging or dev-tool purpose.
 */
public class DebugSettingsFragment extends PreferenceFragment {

    static final String TAG = DebugSettingsFragment.class.getSimpleName();

    public static DebugSettingsFragment newInstance() {
        return new DebugSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Must run before addPreferencesFromResource so that the preferences inflated from XML
        // persist to the "debug_settings" file rather than the default one.
        getPreferenceManager().setSharedPreferencesName("debug_settings");
        addPreferencesFromResource(R.xml.debug_settings_preferences);

        findPreference("clear_app_cache").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // deleteDirectory removes the cache directory itself as well as its contents,
                    // and throws IOException if anything cannot be deleted. Returning true below
                    // marks the click as handled in both the success and failure paths.
                    FileUtils.deleteDirectory(getActivity().getCacheDir());
                } catch (IOException e) {
                    Toast.makeText(getActivity(), "Failed to clear app cache!", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Failed to clear app cache", e);
                }
                return true;
            }
        });

        findPreference("clear_app_data").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // The cache directory's parent is the app's data directory. Every child except
                    // "lib" is deleted, then System.exit ends the process so nothing keeps running
                    // on the removed state. An IOException part way through skips the exit and
                    // leaves whatever was already deleted gone.
                    for (File file : getActivity().getCacheDir().getParentFile().listFiles()) {
                        if (!file.getName().equals("lib")) {
                            FileUtils.deleteDirectory(file);
                        }
                    }
                    System.exit(0);
                } catch (IOException e) {
                    Toast.makeText(getActivity(), "Failed to clear app data!", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Failed to clear app data", e);
                }
                return true;
            }
        });

        findPreference("crash").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Thrown from the click callback on the UI thread with nothing to catch it, so it
                // reaches the thread's uncaught-exception handling.
                throw new RuntimeException("CRASH CRASH CRASH! ");
            }
        });

        findPreference("simulate_outage").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SetServiceOutageRateDialogFragment.newInstance().show(getFragmentManager(), null);
                return true;
            }
        });

        // The switch itself persists to "debug_settings", but its displayed state is seeded from
        // the default preferences, and every change is copied there too, because
        // isRequestLoggingOn reads only the default file.
        final SwitchPreference logRequests = (SwitchPreference) findPreference("log_requests");
        logRequests.setChecked(isRequestLoggingOn());
        logRequests.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                PreferenceManager.getDefaultSharedPreferences(ApplicationScope.mContext).edit()
                        .putBoolean("log_requests", (Boolean) newValue).apply();
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView so the inflated preference views pick up the settings
        // theme.
        getActivity().setTheme(R.style.Theme_Drive_Settings);
        View v = super.onCreateView(inflater, container, savedInstanceState);
        v.setBackgroundColor(getResources().getColor(R.color.background));
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the main app theme on the host activity once this screen's view is gone.
        getActivity().setTheme(R.style.Theme_Drive);
    }

    /**
     * Static and based on the application context, so request code can check it without this
     * fragment existing. It is false until the switch has been turned on once.
     */
    public static boolean isRequestLoggingOn() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationScope.mContext)
                .getBoolean("log_requests", false);
    }
}
