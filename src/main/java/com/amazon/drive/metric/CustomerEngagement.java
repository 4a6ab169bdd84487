/*
 * Records, once per user preferences file, the time of the customer's first engagement. A lazily
 * created instance is bound to ApplicationScope's user-specific SharedPreferences, and reset
 * rebinds it to whatever those preferences are now.
 */
package com.amazon.drive.metric;

import android.content.SharedPreferences;

import com.amazon.drive.application.ApplicationScope;

public final class CustomerEngagement {

    private static CustomerEngagement instance = null;

    public static CustomerEngagement getInstance() {
        if(instance == null) {
            // use ApplicationScope user shared preferences.
            instance = new CustomerEngagement(ApplicationScope.getUserSpecificSharedPreferences());
        }
        return instance;
    }

    /**
     * Reset instance
     */
    public static void reset() {
        // Replaces the instance unconditionally, so later calls to getInstance use the preferences
        // returned at this moment.
        instance = new CustomerEngagement(ApplicationScope.getUserSpecificSharedPreferences());
    }

    public final SharedPreferences sharedPreferences;

    /**
     * Record the current time as the first engagement.
     */
    public final void record() {
        // Later calls keep the first value.
        if (sharedPreferences.contains("first_engaged_millis")) {
            return;
        }
        // For example, a first record() at 1,000 ms stores 1,000, and a second at 5,000 ms leaves
        // it at 1,000.
        sharedPreferences.edit().putLong("first_engaged_millis", System.currentTimeMillis()).apply();
    }

    private CustomerEngagement(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

}
