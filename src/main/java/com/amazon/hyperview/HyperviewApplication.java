package com.amazon.hyperview;

import android.app.Application;

/**
 * Easy boilerplate way to register with Hyperview
 */
public class HyperviewApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Registers once per process, after the base Application setup has run.
        HyperviewClient.register(this);
    }

}
