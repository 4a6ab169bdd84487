package com.amazon.drive.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * This service will be used to fetch the customer's email using a SSO authentication
 * token.
 */
public class FetchCustomerEmailService extends IntentService {
    private static final String TAG = FetchCustomerEmailService.class.toString();

    /**
     * The listeners to notify when the customer email has been fetched.
     */
    private static List<CustomerEmailListener> sListeners = Collections
            .synchronizedList(new ArrayList<CustomerEmailListener>());

    /**
     * Listener for the fetched customer email.
     */
    public static interface CustomerEmailListener {
        /**
         * The fetching of the customer's email has completed.
         */
        public void onCustomerEmailFetched(final String email);
    }
    
    /**
     * Add the given listener as a listener for when the customer email is fetched.
     */
    public static void addListener(final CustomerEmailListener listener) {
        // Don't add the listener twice
        if (!sListeners.contains(listener)) {
            // Duplicates are judged by equals, so one listener is notified once per fetch.
            sListeners.add(listener);
        }
    }
    
    /**
     * Remove the listener.
     */
    public static void removeListener(final CustomerEmailListener listener) {
        sListeners.remove(listener);
    }
    
    private static void notifyListeners(final String email) {
        // Callbacks run on a copy made under the list lock. A listener can then add or remove
        // itself without deadlock or concurrent modification.
        final List<CustomerEmailListener> listeners = new ArrayList<CustomerEmailListener>();
        synchronized(sListeners) {
            listeners.addAll(sListeners);
        }
        for (final CustomerEmailListener listener : listeners) {
            // Runs on the service worker thread, not the main thread.
            listener.onCustomerEmailFetched(email);
        }
    }

    public FetchCustomerEmailService() {
        super("FetchCustomerEmailIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent: " + intent.toString());
        // Any failure leaves the email empty, and listeners are still told.
        String email = "";
        final String accessToken = intent.getStringExtra("EXTRA_TOKEN");
        try {
            // Do not try to get the profile without a token
            if (TextUtils.isEmpty(accessToken)) {
                // Returning here skips notifyListeners, so without a token no listener is called.
                return;
            }
            // Encode the access token to be passed in the url
            final String encodedAccessToken = URLEncoder.encode(accessToken, "UTF-8");
            final URL url = new URL(String.format("https://api.amazon.com/user/profile?access_token=%s", encodedAccessToken));
            final URLConnection conn = url.openConnection();
            final InputStream response = conn.getInputStream();
            final BufferedReader r = new BufferedReader(new InputStreamReader(response));
            final StringBuilder total = new StringBuilder();
            String line;
            try {
                // Read the response in and save it
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }
            } finally {
                r.close();
            }
            final JSONObject profile = new JSONObject(total.toString());
            // getString throws if "email" is absent. The catch then leaves the email empty.
            email = profile.getString("email");
        } catch (Exception e) {
            // Something has gone wrong, we will assume that the email is empty
            Log.e(TAG, "Exception occurred trying to fetch the customer's email for SSO", e);
        }
        notifyListeners(email);
    }
    
}
