/*
 * Records metrics by handing each one to a shared background thread that inserts it into a metrics
 * content provider, and later reads stored rows back out for a caller-supplied submitter.
 * Submission runs on the caller's thread: it queries either the raw or the aggregated metrics URI,
 * turns each row into an Event, Timer or Counter according to its type column, and tracks the
 * highest _id seen. It then deletes raw metrics rows up to that id. Each provider client is
 * released in a finally block, and each cursor is closed once read.
 */
package com.amazon.mixtape.metrics;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.mixtape.concurrent.NamedThreadFactory;
import com.amazon.mixtape.provider.MixtapeMetricsContract;
import com.amazon.mixtape.utils.MixtapeCursorUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MixtapeMetricRecorderImpl implements MixtapeMetricRecorder {
    public static final String TAG = MixtapeMetricRecorderImpl.class.getSimpleName();
    private final Context mContext;
    private final String mMetricsAuthority;
    /**
     * A single thread shared by every recorder instance, so queued inserts run one at a time in
     * the order they were added, off the caller's thread.
     */
    private static final ExecutorService EXECUTOR_SERVICE
            = Executors.newFixedThreadPool(1,
            new NamedThreadFactory("MixtapeMetricInserter", 3));

    public MixtapeMetricRecorderImpl(final Context context, final String metricsAuthority) {
        mContext = context;
        mMetricsAuthority = metricsAuthority;
    }

    /**
     * Adds a new metric to the metrics database.
     * @param metric The metric to add.
     */
    @Override
    public void addMetric(final MixtapeMetric metric) {
        // The metric is converted to content values before queuing, and this returns without
        // waiting; insert failures are only logged on the worker thread.
        EXECUTOR_SERVICE.execute(new MetricInsertTask(metric.toContentValues(), mContext, mMetricsAuthority));
    }

    /**
     * Submit all metrics from the metrics database to the specified
     * {@link MixtapeMetricRecorder.MetricSubmitter}.
     * @param metricSubmitter The Metrics submitter to use.
     */
    @Override
    public void submitMetrics(final MetricSubmitter metricSubmitter) {
        final Uri metricsUri = MixtapeMetricsContract.Metrics.getContentUri(mMetricsAuthority);
        // A null projection asks for every column of the raw metrics table.
        submit(metricSubmitter, metricsUri, null);
    }

    @Override
    public void submitAggregateMetrics(final MetricSubmitter metricSubmitter) {
        final Uri metricsUri = MixtapeMetricsContract.AggregatedMetrics.getContentUri(mMetricsAuthority);
        // Rows are read through the aggregated URI, but the delete step always targets the raw
        // Metrics URI, so this clears raw rows whose _id is at most the largest _id read here.
        submit(metricSubmitter, metricsUri, MixtapeMetricsContract.AggregatedMetrics.PROJECTION);
    }

    private void submit(final MetricSubmitter metricSubmitter,
                        final Uri metricsUri,
                        final String[] projection) {
        // Returns null when no provider is registered for the authority; in that case nothing is
        // submitted or deleted.
        final ContentProviderClient contentProviderClient = mContext.getContentResolver()
                .acquireContentProviderClient(metricsUri);
        if (contentProviderClient == null) {
            Log.e(TAG, "Failed to resolve the metrics content provider.");
            return;
        }

        try {
            // The query may return a null cursor, which submitAndClearMetrics treats as nothing to
            // submit.
            final Cursor cursor = contentProviderClient.query(metricsUri, projection, null, null, null);
            submitAndClearMetrics(contentProviderClient, cursor, metricSubmitter);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to query for Mixtape metrics", e);
        } finally {
            contentProviderClient.release();
        }
    }

    private void submitAndClearMetrics(final ContentProviderClient contentProviderClient,
                                       final Cursor cursor, final MetricSubmitter metricSubmitter) {
        if (cursor == null) {
            return;
        }

        // -1 marks "no rows seen": an empty cursor leaves it unchanged and the delete is skipped.
        // Example: rows with ids 4, 9 and 7 give maxId 9, and rows with _id at most 9 are deleted.
        int maxId = -1;
        try {
            // Submit each metric to the metricSubmitter.
            cursor.moveToFirst();
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            while (!cursor.isAfterLast()) {
                submitMetric(cursor, metricSubmitter);
                final int currentId = MixtapeCursorUtils.getIntFromCursor(cursor, "_id");
                if (currentId > maxId) {
                    maxId = currentId;
                }
                cursor.moveToNext();
            }

            // Delete all of the metrics that were submitted to the metricSubmitter.
            if (maxId > -1) {
                final Uri metricsUri = MixtapeMetricsContract.Metrics.getContentUri(mMetricsAuthority);
                final String selectionCriteria = "_id <= ?";
                final String[] selectionArgs = { Integer.toString(maxId) };
                // The id is passed as a bound selection argument rather than concatenated into the
                // clause.
                contentProviderClient.delete(metricsUri, selectionCriteria, selectionArgs);
            }
        } catch (RemoteException e) {
            // If the delete fails, the submitted rows stay in the table, so a later submission
            // would read them again.
            Log.e(TAG, "Failed to clear Mixtape metrics up to id " + maxId, e);
        } finally {
            cursor.close();
        }
    }

    /**
     * A row whose type matches none of the three branches is skipped silently, but its _id still
     * counts toward maxId in the caller, so it is deleted with the rest. Duration is read only for
     * TIMER rows, and Counter ignores is_error.
     */
    private void submitMetric(final Cursor cursor, final MetricSubmitter metricSubmitter) {
        final String type = MixtapeCursorUtils.getStringFromCursor(cursor, "type");
        final String eventName = MixtapeCursorUtils.getStringFromCursor(cursor, "event_name");
        final String startTimeUTC = MixtapeCursorUtils.getStringFromCursor(cursor, "start_time");
        final int count = MixtapeCursorUtils.getIntFromCursor(cursor, "count");
        final boolean isError = MixtapeCursorUtils.getBooleanFromCursor(cursor, "is_error");

        if ("EVENT".equals(type)) {
            final MixtapeMetric.Event event = new MixtapeMetric.Event(eventName, startTimeUTC, count, isError);
            metricSubmitter.submitMetric(event);
        } else if ("TIMER".equals(type)) {
            final double duration = MixtapeCursorUtils.getDoubleFromCursor(cursor, "duration");
            final MixtapeMetric.Timer timer = new MixtapeMetric.Timer(eventName, startTimeUTC,
                                                                      count, duration, isError);
            metricSubmitter.submitMetric(timer);
        } else if ("COUNTER".equals(type)) {
            final MixtapeMetric.Counter counter = new MixtapeMetric.Counter(eventName, startTimeUTC, count);
            metricSubmitter.submitMetric(counter);
        }
    }

    /**
     * Being a static nested class, it keeps no reference to the recorder, so it carries the
     * context and authority it needs itself.
     */
    private static class MetricInsertTask implements Runnable {
        private final ContentValues mContentValues;
        private final Context mContext;
        private final String mMetricsAuthority;

        public MetricInsertTask(final ContentValues contentValues,
                                final Context context,
                                final String metricsAuthority) {
            mContentValues = contentValues;
            mContext = context;
            mMetricsAuthority = metricsAuthority;
        }

        @Override
        public void run() {
            final Uri metricsUri = MixtapeMetricsContract.Metrics.getContentUri(mMetricsAuthority);
            final ContentProviderClient contentProviderClient = mContext.getContentResolver().acquireContentProviderClient(metricsUri);
            if (contentProviderClient == null) {
                // The metric is dropped, and only a debug-level log records it.
                Log.d(TAG, "Failed to find the metrics ContentProvider: " + mMetricsAuthority);
                return;
            }
            try {
                contentProviderClient.insert(metricsUri, mContentValues);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to insert metric.", e);
            } finally {
                contentProviderClient.release();
            }
        }
    }
}
