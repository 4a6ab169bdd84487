/*
 * Counts started activities to tell when the app enters and leaves the foreground. It opens a
 * Session with a random UUID when the count leaves zero and closes it when the count returns to
 * zero. Each open and close is reported to both the business and the general metrics reporters. It
 * must be registered as activity lifecycle callbacks; the two handlers share mStartedActivities
 * and mSession.
 */
package com.amazon.drive.metric.business;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Opens a business-metrics session when the app comes to the foreground (its first started
 * activity) and ends it when the app leaves (its last started activity stops, not for a
 * configuration change). Ending the session hands the buffered events to the publisher.
 */
public class SessionManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Source tag passed with every metric recorded here.
     */
    private static final String SOURCE = SessionManager.class.getSimpleName();

    /**
     * One foreground session; its id goes with every business event recorded during it.
     */
    public static class Session {
        public final String mSessionId;
        final long mStartTime;

        Session(final String sessionId, final long startTime) {
            mSessionId = sessionId;
            mStartTime = startTime;
        }
    }

    private final BusinessMetricReporter mBusinessMetricReporter;
    private final MetricsReporter mMetricsReporter;
    /**
     * Started minus stopped activities. It is zero when no activity is started.
     */
    private int mStartedActivities = 0;
    private Session mSession;

    public SessionManager(final BusinessMetricReporter businessMetricReporter,
            final MetricsReporter metricsReporter) {
        mBusinessMetricReporter = businessMetricReporter;
        mMetricsReporter = metricsReporter;
    }

    @Override
    public void onActivityStarted(final Activity activity) {
        // The post-increment compares the old count, so only the move from 0 to 1 opens a session.
        // The null check stops a second session when the last one was kept open across a
        // configuration change.
        if (mStartedActivities++ == 0 && mSession == null) {
            mSession = new Session(UUID.randomUUID().toString(), System.currentTimeMillis());
            mBusinessMetricReporter.startSession(mSession);
            mBusinessMetricReporter.recordEvent(SOURCE, BusinessMetric.SessionStart);
            mMetricsReporter.recordCount(SOURCE, Metric.SESSION_START, 1L);
        }
    }

    @Override
    public void onActivityStopped(final Activity activity) {
        // The pre-decrement compares the new count. If the last activity stops only for a
        // rotation, the session stays open, and the restarted activity takes the count back to 1
        // without opening a new session.
        if (--mStartedActivities == 0 && mSession != null && !activity.isChangingConfigurations()) {
            // For example, a session started at 1,000 ms and stopped at 61,000 ms records 60,000
            // ms of active time.
            final long activeTime = System.currentTimeMillis() - mSession.mStartTime;
            mBusinessMetricReporter.recordTimer(SOURCE, BusinessMetric.ActiveTime, activeTime);
            mBusinessMetricReporter.recordEvent(SOURCE, BusinessMetric.SessionEnd);
            mMetricsReporter.recordTiming(SOURCE, Metric.ACTIVE_TIME, activeTime, TimeUnit.MILLISECONDS);
            mMetricsReporter.recordCount(SOURCE, Metric.SESSION_END, 1L);
            // endSession is called after the closing events, so they are recorded inside the
            // session being ended. Clearing mSession then lets the next first start open a new
            // session.
            mBusinessMetricReporter.endSession();
            mSession = null;
        }
    }

    @Override
    public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(final Activity activity) {}

    @Override
    public void onActivityPaused(final Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(final Activity activity, final Bundle outState) {}

    @Override
    public void onActivityDestroyed(final Activity activity) {}
}
