/*
 * Provides a remote switch that can disable the app. refreshCache sends a HEAD request to a fixed
 * URL and caches the result in SharedPreferences as "is_app_killed" plus a "last_update"
 * timestamp; isAppKilledCacheValue reads that cache. A 200 response marks the app killed and
 * notifies the listener on the main thread.
 */
package com.amazon.drive.kill;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class KillSwitchManager {
    private static final String TAG = KillSwitchManager.class.toString();

    /**
     * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000.
     */
    public static final long CACHE_EXPIRATION_WINDOW = TimeUnit.MILLISECONDS.convert(3, TimeUnit.DAYS);

    public final SharedPreferences mSharedPreferences;
    /**
     * Is true only while refreshCache is running, because the finally block resets it.
     */
    public boolean mIsRefreshing;
    final AppKilledListener mListener;

    public KillSwitchManager(SharedPreferences sharedPreferences, AppKilledListener listener) {
        mSharedPreferences = sharedPreferences;
        mListener = listener;
        mIsRefreshing = false;
    }

    public final boolean isAppKilledCacheValue() {
        // Defaults to false, so before any successful refresh the app counts as not killed.
        return mSharedPreferences.getBoolean("is_app_killed", false);
    }

    /**
     * Blocks on a network request, which Android forbids on the main thread, so callers run it on
     * a worker thread; synchronized keeps two refreshes from overlapping.
     */
    final synchronized void refreshCache() {
        mIsRefreshing = true;
        try {
            URL url = new URL("https://config.example/app-kill-switch/android/1.9.1.147.0-google.txt");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD");
            // Only an exact 200 counts as killed; any other status, such as 404, clears the flag.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                setIsAppKilled(true);
                // The listener is posted to the main looper because this method runs on a
                // background thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        mListener.onAppKilled();
                    }
                });
            } else {
                setIsAppKilled(false);
            }
        } catch (IOException e) {
            // A network failure writes nothing, so the cached flag and its timestamp keep their
            // previous values.
            Log.e(TAG, "Could not refresh kill switch cache", e);
        } finally {
            mIsRefreshing = false;
        }
    }

    private void setIsAppKilled(boolean isAppKilled) {
        Log.i(TAG, "Updating cache isAppKilled:" + isAppKilled);
        mSharedPreferences.edit().putBoolean("is_app_killed", isAppKilled)
                .putLong("last_update", now())
                .apply();
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public interface AppKilledListener {
        void onAppKilled();
    }
}
