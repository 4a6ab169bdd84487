/*
 * Builds HTTP connections for debug runs on top of the parent factory's authenticated connections.
 * Each call first chooses between an authenticated connection and, at a random rate, a bare one,
 * then optionally wraps the result so that request and response traffic is written to the log.
 */
package com.amazon.drive.util;

import android.content.Context;
import android.util.Log;

import com.amazon.drive.fragment.DebugSettingsFragment;
import com.amazon.drive.identity.MAPAuthenticatedURLConnectionFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DebugAuthenticatedURLConnectionFactory extends MAPAuthenticatedURLConnectionFactory {
    private static final String TAG = DebugAuthenticatedURLConnectionFactory.class.toString();

    public DebugAuthenticatedURLConnectionFactory(final Context context,
                                                  final String accountId) {
        super(context, accountId);
    }

    @Override
    public final HttpURLConnection createHttpURLConnection(final URL url)
            throws IOException {
        HttpURLConnection connection = null;
        // Simulate a service error by opening an unauthenticated connection
        if (Math.random() < DebugConfig.SERVICE_ERROR_RATE) {
            Log.d(TAG, "Simulating service error");
            connection = (HttpURLConnection) url.openConnection();
        } else {
            connection = super.createHttpURLConnection(url);
        }
        // Log request and response body based on debug settings
        if (DebugSettingsFragment.isRequestLoggingOn()) {
            connection = new LoggingHttpUrlConnection(connection);
        }
        return connection;
    }
}
