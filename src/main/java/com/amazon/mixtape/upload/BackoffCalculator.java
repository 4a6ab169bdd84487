/*
 * Computes how long an upload should wait before retrying, from the events recorded in an upload
 * log content provider. getBackoff turns the window argument into a time span of 2^window seconds.
 * summarizeLog deletes log entries older than a day and walks the entries inside that span in the
 * order the provider returns them. It counts backoff-worthy failures since the last success or
 * resume. If the final entry is a back-off, it also works out how much of the stored
 * "last_back_off" duration is left. mLogUri and mAccountId are read during that walk, so they must
 * be set before getBackoff is called.
 */
package com.amazon.mixtape.upload;

import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;

import com.amazon.clouddrive.internal.BackoffWaitTime;
import com.amazon.mixtape.provider.UploadContract;

import java.util.HashSet;
import java.util.Set;

/**
 * @hide
 */
final class BackoffCalculator {

    /**
     * Only these error codes raise the failure count; any other error leaves it unchanged.
     */
    private static final Set<UploadErrorCode> BACKOFF_FAILURES = new HashSet<UploadErrorCode>();
    static {
        BACKOFF_FAILURES.add(UploadErrorCode.REBUILD_EXCEPTION);
        BACKOFF_FAILURES.add(UploadErrorCode.CLOUD_DRIVE_EXCEPTION);
    }

    String mAccountId;
    Uri mLogUri;
    final NetworkState mNetworkState;
    final UploadProviderHelper mUploadProviderHelper;

    public BackoffCalculator(final NetworkState networkState,
            final UploadProviderHelper uploadProviderHelper) {
        this.mNetworkState = networkState;
        this.mUploadProviderHelper = uploadProviderHelper;
    }

    /**
     * Returns the backoff time like {@link BackoffWaitTime#getNextWaitTime(int, Class)},
     * using the failure count in the service's event log.
     */
    final long getBackoff(long upperLimit, final int window) {
        // For example, a window of 3 gives 1000 * 2^3 = 8000 ms, so only entries from the last 8
        // seconds are summarized. The same window also caps the failure count: with more failures
        // than window, neither branch below runs and upperLimit is returned unchanged.
        final long backoffWindow = (long) (1000 * Math.pow(2, window));
        final Summary summary = summarizeLog(backoffWindow);
        // A back-off still in progress takes priority over the failure count. With 5000 ms left
        // and a limit of 3000, the result is 3000.
        if (summary.lastEntryWasBackoff) {
            // this request already got a back-off -- return the time remaining,
            // but don't sleep longer than our upper limit
            if (summary.remainingBackoff < upperLimit) {
                upperLimit = summary.remainingBackoff;
            }
        } else if (summary.failures <= window) {
            // failures is non-negative because we start with 0 and only increment
            if (summary.failures <= 0) {
                // No counted failures in the window means no wait at all.
                upperLimit = 0;
            } else {
                // The count is shifted down by one, so the first failure maps to wait index 0.
                upperLimit = BackoffWaitTime.getNextWaitTime(summary.failures - 1, UploadRequest.class);
            }
        }
        return upperLimit;
    }

    /**
     * Summarizes the log into the backoff window. Also deletes events older than 24 hours
     */
    private BackoffCalculator.Summary summarizeLog(final long backoffWindow) {
        // now is read once, so the pruning cutoff, the window start and the remaining back-off all
        // measure from the same instant.
        final long now = System.currentTimeMillis();
        final long startTime = now - backoffWindow;
        // remove events older than 24 hours
        mUploadProviderHelper
            .mContext
            .getContentResolver()
            .delete(mLogUri, UploadContract.LogEntry.TIME + " < " + (now - DateUtils.DAY_IN_MILLIS), null);
        int failures = 0;
        boolean lastEntryWasBackoff = false;
        long remainingBackoff = 0;
        // Query to any log entries within the backoff window
        Cursor logEntries = null;
        try {
            logEntries = mUploadProviderHelper
                .mContext
                .getContentResolver()
                .query(mLogUri, null, UploadContract.LogEntry.TIME + " >= " + startTime, null, null);
            final int eventCodeColumn = logEntries.getColumnIndex(UploadContract.LogEntry.EVENT);
            final int errorCodeColumn = logEntries.getColumnIndex(UploadContract.LogEntry.ERROR);
            // On an empty cursor, isAfterLast is true right after moveToFirst, so the summary
            // stays at zero failures and no back-off.
            for (logEntries.moveToFirst(); !logEntries.isAfterLast(); logEntries.moveToNext()) {
                final UploadEventCode uploadEventCode = UploadEventCode.fromInt(logEntries
                    .getInt(eventCodeColumn));
                final UploadErrorCode uploadErrorCode = UploadErrorCode.fromInt(logEntries
                    .getInt(errorCodeColumn));
                if (UploadEventCode.SUCCESS.equals(uploadEventCode)
                        || UploadEventCode.RESUME.equals(uploadEventCode)) {
                    // A success or resume resets the count, so only failures after the latest one
                    // are counted.
                    failures = 0;
                } else if (BACKOFF_FAILURES.contains(uploadErrorCode)) {
                    failures++;
                }
                // are we still backing off from an earlier request?
                if (logEntries.isLast() && UploadEventCode.BACK_OFF.equals(uploadEventCode)) {
                    lastEntryWasBackoff = true;
                    final long entryTime = logEntries.getLong(logEntries.getColumnIndex(UploadContract.LogEntry.TIME));
                    final long timeSinceBackoffStarted = now - entryTime;
                    final long lastBackoff = mUploadProviderHelper.getSharedPreferences(mAccountId).getLong("last_back_off", 0);
                    // Remaining time is the stored duration minus the time elapsed: 10000 stored
                    // and 4000 elapsed leaves 6000. A negative result is clamped to 0.
                    remainingBackoff = lastBackoff - timeSinceBackoffStarted;
                    if (remainingBackoff < 0) {
                        remainingBackoff = 0;
                    }
                }
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            if (null != logEntries) {
                logEntries.close();
            }
        }
        return new Summary(failures, remainingBackoff, lastEntryWasBackoff);
    }

    private static final class Summary {
        public final int failures;
        public final long remainingBackoff;
        public final boolean lastEntryWasBackoff;

        /**
         * Arguments map by position: maxSystemBackoff fills remainingBackoff, and
         * isLastEntryReason fills lastEntryWasBackoff.
         */
        public Summary(final int failures, final long maxSystemBackoff,
                final boolean isLastEntryReason) {
            this.failures = failures;
            this.remainingBackoff = maxSystemBackoff;
            this.lastEntryWasBackoff = isLastEntryReason;
        }
    }
}
