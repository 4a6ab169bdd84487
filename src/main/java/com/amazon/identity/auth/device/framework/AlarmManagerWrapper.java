/*
 * Schedules a one-shot wall-clock alarm through the system AlarmManager for a wrapped
 * PendingIntent. If the platform refuses the call, it logs the failure instead of throwing.
 */
package com.amazon.identity.auth.device.framework;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.amazon.identity.auth.device.utils.AppLog;

public class AlarmManagerWrapper {
    public static final String TAG = AlarmManagerWrapper.class.getName();
    public final AlarmManager alarmManager;
    private final Context mContext;

    /**
     * Leaves both fields null, so scheduleAlarm can only be used on an instance built with a
     * Context.
     */
    public AlarmManagerWrapper() {
        this.alarmManager = null;
        this.mContext = null;
    }

    public AlarmManagerWrapper(Context context) {
        // "alarm" is the Context.ALARM_SERVICE name.
        this.alarmManager = (AlarmManager) context.getSystemService("alarm");
        this.mContext = context;
    }

    public final void scheduleAlarm(long triggerAtMillis, PendingIntentWrapper pendingIntent) {
        try {
            AlarmManager alarmManager = this.alarmManager;
            PendingIntent intent = null;
            // A null wrapper and a wrapper holding no intent both lead to null being passed to
            // set.
            if (pendingIntent != null) {
                PendingIntent wrapped = pendingIntent.pendingIntent;
                if (wrapped != null) {
                    intent = wrapped;
                }
            }
            // 1 is AlarmManager.RTC: wall-clock trigger time without waking the device
            alarmManager.set(1, triggerAtMillis, intent);
        } catch (SecurityException e) {
            // Only SecurityException is caught. It is logged and no alarm is scheduled, while
            // other exceptions from set reach the caller.
            AppLog.error(TAG, "AlarmManagerWrapper set failed!", e);
        }
    }
}
