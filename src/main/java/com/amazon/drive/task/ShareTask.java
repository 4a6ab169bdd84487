/*
 * Prepares a cloud file for opening or sharing from a background task. It makes sure the node is
 * in the local cache, copies it into an "original" folder under the app cache dir with a
 * lowercased extension, and builds a VIEW or SEND intent that points at the copy through a
 * FileProvider URI. A missing cache file triggers a DownloadTask run inline with this task as its
 * listener, so download progress is republished as this task's progress. Failures come back as
 * ShareResult codes rather than exceptions, except for an unsupported intent action.
 */
package com.amazon.drive.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.operation.DownloadRequest;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Task to Share or Open a file Performed on a Background thread handling download of cloud node Saves the file to the
 * application cache directory and places an intent of the File
 */
public class ShareTask extends ListenableTask<ShareTask.ShareResult>
        implements ListenableTask.TaskListener<DownloadTask.DownloadResult> {
    private static final String METRICS_SOURCE_NAME = ShareTask.class.getSimpleName();
    private static final String TAG = ShareTask.class.toString();
    private final String mNodeId;
    private final File mCachedFile;
    private final String mFileName;
    private final String mExtension;
    private final String mIntentAction;

    public ShareTask(final String nodeId, final File cachedFile, final String fileName, final String extension,
            final String intentAction) {
        mNodeId = nodeId;
        mCachedFile = cachedFile;
        mFileName = fileName;
        mExtension = extension;
        mIntentAction = intentAction;
    }

    @Override
    public ShareResult doInBackground(final Void... params) {
        final ShareResult result = new ShareResult();
        // When the cache file already exists, no download happens and downloadResultCode stays
        // null in the result.
        if (!mCachedFile.exists()) {
            final DownloadRequest request = new DownloadRequest();
            request.setNodeId(mNodeId);
            final DownloadTask task = new DownloadTask(mCachedFile, request);
            // Registering this task as listener lets onProgress forward download ratios to its own
            // listeners. onResult does nothing because the result is read from the return value.
            task.setListener(this);
            final DownloadTask.DownloadResult downloadResult = task.doInBackground();
            result.downloadResultCode = downloadResult.resultCode;

            if (downloadResult.resultCode != DownloadTask.DownloadResultCode.SUCCESS) {
                result.resultCode = ShareResultCode.ERROR_DOWNLOAD;
                return result;
            }
        }

        File originalFile = null;
        try {
            // The intent points at this copy, named after mFileName, not at the cache file.
            originalFile = copyToOriginalDirectory(mCachedFile, mFileName);
        } catch (final IOException e) {
            result.resultCode = ShareResultCode.ERROR_IO;
            return result;
        }

        result.resultCode = ShareResultCode.SUCCESS;
        // buildIntent throws UnsupportedOperationException for any action other than VIEW or SEND,
        // and only after the copy has been made.
        result.intent = buildIntent(
                ApplicationScope.getApplicationContext(), originalFile, mExtension, mIntentAction);

        return result;
    }

    @Override
    public void onProgress(final float progressRatio) {
        publishProgress(progressRatio);
    }

    @Override
    public void onResult(final DownloadTask.DownloadResult result) {
        // do nothing
    }

    /**
     * Copy file from cache to the original directory.
     */
    private File copyToOriginalDirectory(final File cachedFile, final String targetFileName) throws IOException {
        final File originalDestination = getOriginalDestination(targetFileName);

        // profiling copy original time
        final long startTime = SystemClock.elapsedRealtime();
        try {
            // copies file regardless if they are at same file partition o not
            FileUtils.copyFile(cachedFile, originalDestination);
        } catch (final IOException e) {
            // The wrapped exception names both paths, and doInBackground turns it into ERROR_IO.
            throw new IOException("Unable to copy file: " + cachedFile.getPath()
                    + " to " + originalDestination.getAbsolutePath(), e);
        }
        final Metric metric = Metric.COPY_ORIGINAL_TIME;
        ApplicationScope.getMetricsReporter().recordCount(METRICS_SOURCE_NAME, metric,
                SystemClock.elapsedRealtime() - startTime);
        Log.i(TAG, "Successfully copied file at: " + cachedFile.getAbsolutePath()
                + " to " + originalDestination.getAbsolutePath());

        return originalDestination;
    }

    private File getOriginalDestination(final String targetFileName) {
        final File cacheDirectory = ApplicationScope.getApplicationContext().getCacheDir();
        final File originalDirectory = new File(cacheDirectory, "original");
        // Shares whose names are equal after lowercasing target the same path, so a later copy
        // overwrites the earlier one.
        return new File(originalDirectory, getLowerCaseExtensionFileName(targetFileName));
    }

    /**
     * Converts the extension of the file name to lower case.
     *
     * @param fileName the file name to convert
     * @return filename with lower case extension
     */
    private static String getLowerCaseExtensionFileName(final String fileName) {
        final String extension = FilenameUtils.getExtension(fileName);
        // Example: "Photo.JPG" becomes "Photo.jpg". "dir/Photo.JPG" also becomes "Photo.jpg"
        // because getBaseName drops the path. A name with no extension, such as "README", is
        // returned unchanged.
        final String updatedFileName = TextUtils.isEmpty(extension) ? fileName : FilenameUtils.getBaseName(fileName)
                + "." + extension.toLowerCase();
        return updatedFileName;
    }

    private Intent buildIntent(final Context context, final File file, final String extension,
            final String intentAction) {
        // The authority must match a FileProvider registered for the app, and the file must lie
        // under a path that provider exposes, or getUriForFile throws IllegalArgumentException.
        final Uri uri = FileProvider.getUriForFile(context, "com.amazon.drive.fileprovider", file);
        // The MIME type comes from mExtension, not from the file name, and is null for an
        // extension MimeTypeMap does not know.
        final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        final Intent intent = new Intent(intentAction);
        if (intentAction.equals(Intent.ACTION_VIEW)) {
            intent.setDataAndType(uri, type);
        } else if (intentAction.equals(Intent.ACTION_SEND)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, mFileName);
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.attachment_share_message));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType(type);
        } else {
            throw new UnsupportedOperationException("Unable to share a file using the intent: " + intentAction);
        }
        // setFlags replaces any flags set earlier. The read grant lets the receiving app open the
        // content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static class ShareResult {
        public ShareResultCode resultCode;
        public DownloadTask.DownloadResultCode downloadResultCode;
        public Intent intent;
    }

    public static enum ShareResultCode {
        SUCCESS, ERROR_DOWNLOAD, ERROR_IO
    }
}
