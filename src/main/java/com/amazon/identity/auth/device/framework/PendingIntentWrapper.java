/*
 * Holds one PendingIntent, set once in the constructor and read through the public final field.
 */
package com.amazon.identity.auth.device.framework;

import android.app.PendingIntent;

public final class PendingIntentWrapper {
    public final PendingIntent pendingIntent;

    public PendingIntentWrapper(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}
