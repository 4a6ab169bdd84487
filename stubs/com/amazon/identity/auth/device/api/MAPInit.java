// Stand-in for the sign-in service SDK's start-up entry point. The stand-in needs no set-up.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public final class MAPInit {
    private static MAPInit sInstance;

    private MAPInit() {
    }

    public static synchronized MAPInit getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MAPInit();
        }
        return sInstance;
    }

    public void initialize() {
    }

    public static boolean isRunningInFunctionalTest() {
        return false;
    }
}
