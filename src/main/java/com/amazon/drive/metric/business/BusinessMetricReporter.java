/*
 * Queues business metric events in memory and, on endSession, hands the whole batch to a
 * publishing service started through the context, then clears the queue. Each public overload
 * fills different event fields, and all of them take their times from System.currentTimeMillis.
 * The private recorders, startSession and endSession are synchronized on the reporter, so the
 * queue and session stay consistent across threads. Events recorded while no session is active are
 * still queued without a session id and go out at the next endSession.
 */
package com.amazon.drive.metric.business;

import android.content.Context;

import com.amazon.drive.service.BusinessMetricsPublisher;
import com.amazon.drive.util.Optional;

import java.util.ArrayList;

public class BusinessMetricReporter {

    private static final String TAG = BusinessMetricReporter.class.getSimpleName();
    /**
     * Guarded by this: it is only touched inside synchronized methods.
     */
    private ArrayList<BusinessMetricEvent> mEvents;
    /**
     * Absent from construction until startSession, and again after each endSession.
     */
    private Optional<SessionManager.Session> mSession;
    private Context mContext;

    public BusinessMetricReporter(Context context) {
        mEvents = new ArrayList<BusinessMetricEvent>();
        mContext = context;
        mSession = Optional.absent();
    }

    /**
     * Start and end are both the current time, and the count is fixed at 1 by the private
     * recorder.
     */
    public final void recordEvent(final String pageName, final BusinessMetric businessMetric,
            final String extension, final long fileSize) {
        final long currentTime = System.currentTimeMillis();
        recordEventWithExtension(pageName, businessMetric, currentTime, currentTime, extension, fileSize);
    }

    /**
     * Records a zero-length event with count 1; nodeId and eventTag may be null, which leaves them
     * absent.
     */
    public final void recordEvent(final String pageName, final BusinessMetric businessMetric,
            final String nodeId, final String eventTag) {
        long currentTime = System.currentTimeMillis();
        recordEvent(pageName, businessMetric, currentTime, currentTime, 1, nodeId, eventTag);
    }

    public final void recordEventWithNodeId(final String pageName, final BusinessMetric businessMetric,
            final String nodeId) {
        recordEvent(pageName, businessMetric, nodeId, null);
    }

    public final void recordEvent(final String pageName, final BusinessMetric businessMetric) {
        recordEvent(pageName, businessMetric, null, null);
    }

    public final void recordEventWithEventTag(final String pageName, final BusinessMetric businessMetric,
            final String eventTag) {
        recordEvent(pageName, businessMetric, null, eventTag);
    }

    /**
     * Uses a zero-length time span; the count is taken as given.
     */
    public final void recordCounterEvent(final String pageName, final BusinessMetric businessMetric,
            final long count, final String eventTag) {
        final long currentTime = System.currentTimeMillis();
        recordEvent(pageName, businessMetric, currentTime, currentTime, count, null, eventTag);
    }

    public final void recordCounter(final String pageName, final BusinessMetric businessMetric,
            final int count) {
        recordCounterEvent(pageName, businessMetric, count, null);
    }

    public final void recordCounterWithEventTag(final String pageName, final BusinessMetric businessMetric,
            int count, final String eventTag) {
        recordCounterEvent(pageName, businessMetric, count, eventTag);
    }

    /**
     * duration is in milliseconds because it is subtracted from currentTimeMillis; e.g. now 10000
     * and duration 2500 give start 7500 and end 10000.
     */
    public final void recordTimer(final String pageName, final BusinessMetric businessMetric, long duration) {
        long currentTime = System.currentTimeMillis();
        recordEvent(pageName, businessMetric, currentTime - duration, currentTime, 1, null, null);
    }

    /**
     * Null nodeId or eventTag becomes absent through fromNullable.
     */
    private synchronized void recordEvent(final String pageName, final BusinessMetric businessMetric,
            final long startTime, final long endTime, final long count, final String nodeId, final String eventTag) {
        BusinessMetricEvent event = new BusinessMetricEvent(businessMetric, pageName, startTime, endTime, count)
                .setEventTag(eventTag);
        event.mNodeId = Optional.fromNullable(nodeId);
        // The session id is copied when the event is recorded, so later session changes do not
        // alter already queued events.
        if (mSession.mHasValue) {
            event.setSessionId(mSession.get().mSessionId);
        }
        mEvents.add(event);
        new StringBuilder().append("recordEvent: ").append(event);
    }

    /**
     * Record the metric event with extension and filesize in bytes as key value pairs.
     *
     * @param pageName pageName of the event
     * @param businessMetric the metric to be recorded
     * @param startTime start time for the event
     * @param endTime end time for the event
     * @param extension extension for the file
     * @param fileSize file size
     */
    private synchronized void recordEventWithExtension(final String pageName, final BusinessMetric businessMetric,
            final long startTime, final long endTime, final String extension, final long fileSize) {
        // The count is always 1 and the file size is always present, even when it is 0.
        BusinessMetricEvent event = new BusinessMetricEvent(businessMetric, pageName, startTime, endTime, 1)
                .setEventTag(null);
        event.mExtension = Optional.fromNullable(extension);
        event.mFileSize = Optional.of(fileSize);
        if (mSession.mHasValue) {
            event.setSessionId(mSession.get().mSessionId);
        }
        mEvents.add(event);
        new StringBuilder().append("recordEvent: ").append(event);
    }

    /**
     * Replaces any current session without flushing the queued events.
     */
    public final synchronized void startSession(SessionManager.Session session) {
        mSession = Optional.of(session);
    }

    public final synchronized void endSession() {
        // With no queued events, no service is started.
        if (mEvents.size() > 0) {
            // The batch is handed over before the list is cleared, so the next batch starts empty.
            mContext.startService(BusinessMetricsPublisher.newPublishBusinessMetricEvents(mContext, mEvents));
            mEvents.clear();
        }
        // The session is cleared even when there was nothing to publish.
        mSession = Optional.absent();
    }
}
