/*
 * Posts a runnable to an Android handler, logging a warning instead of failing when the handler
 * refuses the post.
 */
package com.amazon.identity.auth.device.utils;

import android.os.Handler;

public final class HandlerUtils {
    private static final String TAG = HandlerUtils.class.getName();

    private HandlerUtils() {
    }

    public static void post(Handler handler, Runnable runnable) {
        if (!handler.post(runnable)) {
            AppLog.warn(TAG, "Could not post to the handler; its looper is quitting");
        }
    }
}
