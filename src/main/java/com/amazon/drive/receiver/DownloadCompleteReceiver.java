/*
 * Reacts to DownloadManager's download-complete broadcast by looking up that download's row and
 * passing the outcome to a RetryDownloader built around a CdsDownloader. A successful download
 * calls onCompletion on the receiver thread. A failed one is logged with its local file name and
 * DownloadManager reason, and then onFailure runs on a pool thread instead of the broadcast
 * callback. Other statuses, such as pending or paused, fall through both branches and are ignored.
 */
package com.amazon.drive.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.amazon.drive.Downloader.CdsDownloader;
import com.amazon.drive.Downloader.IRetryDownloader;
import com.amazon.drive.Downloader.RetryDownloader;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.identity.IdentityManager;

import java.util.concurrent.Executors;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadCompleteReceiver.class.toString();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            DownloadManager.Query q = new DownloadManager.Query();

            // Limits the query to the single download id carried by the broadcast; a missing extra
            // yields id 0.
            q.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = dm.query(q);
            // An id with no matching row, such as a download already removed, gives an empty
            // cursor, so neither completion nor failure is reported.
            if (c.moveToFirst()) {
                final int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                final int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                // Read again from the intent, boxed as a Long, because the anonymous Runnable
                // below needs a final value.
                final Long download_id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                String file = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                IdentityManager identityManager = ApplicationScope.getIdentityManager();
                CdsDownloader cdsDownloader = new CdsDownloader(downloadManager, identityManager);
                final IRetryDownloader retryDownloader = new RetryDownloader(context.getContentResolver(), cdsDownloader);

                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    retryDownloader.onCompletion(download_id);
                } else if (status == DownloadManager.STATUS_FAILED) {
                    Log.e(TAG, "Download failed for file, download id, with reason" + file + "," + download_id + "," + reason);
                    Executors.newCachedThreadPool().execute(new Runnable() {
                        @Override
                        public final void run() {
                            retryDownloader.onFailure(download_id, reason);
                        }
                    });
                }
            }
            // Runs whether or not a row was found, so the cursor is released on both paths.
            c.close();
        }
    }
}
