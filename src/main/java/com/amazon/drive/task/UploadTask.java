/*
 * Copies shared files into the app's upload storage and hands them to the upload service in
 * batches. getUrisFromIntent pulls URIs from a share intent, and doInBackground runs runUploads,
 * which turns each URI into a local file through createTempFileFromUri. Each file is wrapped in an
 * UploadRequest, and DriveUploadService is started with at most 100 requests per intent. Copies
 * land in their own random subdirectory of files/upload, named after the source or else an
 * Untitled timestamp name. URIs that yield no existing file are collected and returned in the
 * UploadResult with an ERROR code.
 */
package com.amazon.drive.task;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.DriveUploadService;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.util.DriveFileUtils;
import com.amazon.drive.util.Optional;
import com.amazon.mixtape.upload.UploadRequest;
import com.amazon.mixtape.upload.UploadRequestBuilder;
import com.amazon.mixtape.upload.UploadService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * The Object produced by doInBackground is always an UploadResult, unless createUploadRequest
 * throws.
 */
public final class UploadTask extends ListenableTask {
    private static final String TAG = UploadTask.class.toString();

    public enum UploadResultCode { SUCCESS, ERROR }

    /** Contains information for the result of the task of uploading files. */
    public static final class UploadResult {
        public final UploadResultCode resultCode;
        /**
         * Holds the URIs that produced no uploadable file; runUploads always passes the task's own
         * mCopyFailures set here, not a copy.
         */
        public final Set<Uri> failedUris;

        public UploadResult(UploadResultCode resultCode, Set<Uri> failedUris) {
            this.resultCode = resultCode;
            this.failedUris = failedUris;
        }
    }

    /** Metrics constants */
    private static final String SOURCE_NAME = UploadTask.class.getSimpleName();

    /** Date format for untitled file name */
    private static final SimpleDateFormat UNTITLED_DATE_FORMATTER =
            new SimpleDateFormat("yyyy-MMM-dd_HH:mm:ss");

    private final boolean mCopyFile;
    private final Activity mActivity;
    private final String mParentId;
    private final List<Uri> mUris;
    /**
     * A set, so a URI listed twice that fails is reported once.
     */
    private final Set<Uri> mCopyFailures;
    private final MetricsReporter mMetricsReporter;
    /**
     * When true, sources whose path lies inside the app's data directory are used like any other;
     * when false they are refused and reported as failures.
     */
    private final boolean mOverrideDataDirectoryCheck;

    /**
     * Create a new task from an activity responding to a share intent.
     * @param activity Responding to the share intent.
     * @param uris An list of uri's from the share intent.
     * @param parentId The parent id for the file.
     * @param copyFile Copy the file from the source.
     * @param overrideDataDirectoryCheck Skips the check that the source is outside the app's data directory.
     */
    public UploadTask(
            final Activity activity,
            final List<Uri> uris,
            final String parentId,
            final boolean copyFile,
            final boolean overrideDataDirectoryCheck) {
        mActivity = activity;
        mUris = uris;
        mParentId = parentId;
        mCopyFile = copyFile;
        mOverrideDataDirectoryCheck =overrideDataDirectoryCheck;
        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        mCopyFailures = new HashSet<>();
    }

    public UploadTask(
            final Activity activity,
            final List<Uri> uris,
            final String parentId,
            final boolean copyFile) {
        // Leaves the data directory check switched on.
        this(activity, uris, parentId, copyFile, false);
    }

    /** Runs the uploads
     * @return UploadResult
     */
    @Override
    protected final Object doInBackground(final Object[] params) {
        return runUploads();
    }

    /**
     * Gives a caller-named file its own new UUID subdirectory under the upload directory, with no
     * extension hint.
     */
    public static File getDestination(final String fileName) {
        Optional<String> name = Optional.of(fileName);
        Optional<String> extension = Optional.absent();
        return getDestination(name, extension);
    }

    private UploadResult runUploads() {
        UploadResult result;
        // A null list counts as success with an empty failure set, and nothing is sent to the
        // upload service.
        if(mUris == null) {
            /* Complete, with no uris. */
            result = new UploadResult(UploadResultCode.SUCCESS, mCopyFailures);
        } else {
            /* Write uris to temp files */
            File uploadFile;
            String dataDir = mActivity.getApplicationInfo().dataDir;
            UploadRequest uploadRequest;
            final ArrayList<UploadRequest> uploadRequestsBatch = new ArrayList<>();
            for(Uri uri : mUris) {
                // Reset for each URI so a file from the previous iteration is never reused when
                // this one is refused or its copy throws.
                uploadFile = null;
                // Null entries are skipped without being recorded as failures.
                if (uri != null) {
                    try {
                        // Example: with the check on, a path under the data directory leaves
                        // uploadFile null, and the else branch below records the URI as failed.
                        if (mOverrideDataDirectoryCheck
                                || !DriveFileUtils.pathIsChildOfDirectory(uri.getPath(), dataDir)) {
                            // An IOException here is only logged; uploadFile stays null and the
                            // URI is counted as a failure below.
                            uploadFile = createTempFileFromUri(uri);
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Unable to get parentPath path. " + uri + " failed to copy", e);
                    }
                    // The exists check catches failed copies, because the copy helpers return the
                    // destination path even after deleting it; null comes from refused sources and
                    // unsupported schemes.
                    if (uploadFile != null && uploadFile.exists()) {
                        // createUploadRequest throws IllegalArgumentException when no account id
                        // is stored; nothing here catches it, so it ends runUploads.
                        uploadRequest = createUploadRequest(uploadFile);
                        if (uploadRequest != null) {
                            uploadRequestsBatch.add(uploadRequest);
                            // Send the requests in batches of 100
                            if (uploadRequestsBatch.size() >= 100) {
                                // Example: 250 usable URIs start the service after the 100th and
                                // 200th, and the remaining 50 go out after the loop.
                                mActivity.startService(createUploadIntent(uploadRequestsBatch));
                                uploadRequestsBatch.clear();
                            }
                        }
                    } else {
                        mCopyFailures.add(uri);
                    }
                }
            }
            // Sends whatever is left, which is an empty list when the usable count is a multiple
            // of 100 or when nothing was usable.
            mActivity.startService(createUploadIntent(uploadRequestsBatch));

            /* Complete, with uploads underway. */
            if (!mCopyFailures.isEmpty()) {
                result = new UploadResult(UploadResultCode.ERROR, mCopyFailures);
            } else {
                result = new UploadResult(UploadResultCode.SUCCESS, mCopyFailures);
            }

        }
        return result;
    }

    /**
     * Extracts the URIs from an intent.
     *
     * @param intent The intent.
     * @return The uris, or an empty list if none found.
     */
    public static List<Uri> getUrisFromIntent(final Intent intent) {
        // Never returns null: ClipData, then getData, then EXTRA_STREAM are tried in that order,
        // and the first non-empty source wins; with none, an immutable empty list is returned.
        List<Uri> uris = null;
        // First fetch ClipData, if available.
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            uris = new ArrayList<>();
            Uri uri;
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uri = clipData.getItemAt(i).getUri();
                // Clip items without a URI, such as text-only items, are skipped, so a ClipData
                // holding only text falls through to the other sources.
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        // If no uris found in ClipData, try fetching uri from intent that fired
        if ((uris == null) || uris.isEmpty()) {
            List<Uri> dataUris = null;
            Uri data = intent.getData();
            if (data != null) {
                dataUris = Collections.singletonList(data);
            }
            // If legacy uri found, add to uris list
            if ((dataUris == null) || dataUris.isEmpty()) {
                List<Uri> streamUris = urisFromIntentExtraStream(intent);
                // If no uris found on the intent, return empty list
                if ((streamUris == null) || streamUris.isEmpty()) {
                    uris = Collections.emptyList();
                } else {
                    uris = streamUris;
                }
            } else {
                uris = dataUris;
            }
        }
        return uris;
    }

    /**
     * Extracts the uris from the EXTRA_STREAM key in the extras on the intent. Can either be a  Parcelable
     * (in the case of an ActionSend share), or an ArrayList (in the case
     * of an ActionSendMultiple).
     *
     * @param intent The intent this activity is responding to.
     * @return a list of uris from the intent or null
     */
    private static List<Uri> urisFromIntentExtraStream(Intent intent) {
        List<Uri> returnList;
        // Only read the extras when the key is present.
        if (!intent.hasExtra(Intent.EXTRA_STREAM)) {
            returnList = null;
        } else {
            returnList = new ArrayList<Uri>();

            // Single uri's handled differently from multiple
            Object intentExtraStream = intent.getExtras().get(Intent.EXTRA_STREAM);
            if (intentExtraStream instanceof Uri) {
                returnList.add((Uri) intentExtraStream);
            } else if (intentExtraStream instanceof List) {
                // Entries that are not a Uri are dropped; a list with none left yields null, as
                // does an extra of any other type.
                for (Object possibleUri : (List)intentExtraStream) {
                    if (possibleUri instanceof Uri) {
                        returnList.add((Uri) possibleUri);
                    }
                }
                // If no Uri's were found, set return list to null
                if (returnList.isEmpty()) {
                    returnList = null;
                }
            } else {
                returnList = null;
            }
        }
        return returnList;
    }

    /**@return A upload request.
     */
    private UploadRequest createUploadRequest(File fileToUpload) {
        final UploadRequest request;
        // A null or missing file yields null rather than a request.
        if (fileToUpload != null && fileToUpload.exists()) {
            Uri fileUri = Uri.fromFile(fileToUpload);
            UploadRequestBuilder uploadRequestBuilder = new UploadRequestBuilder();
            // A null account id here triggers the IllegalArgumentException below.
            uploadRequestBuilder.mAccountId = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();
            // Every request from this task uses the same queue name and priority 0, with
            // deduplication suppressed and renaming on name conflict enabled.
            uploadRequestBuilder.mQueue = "manual_upload";
            uploadRequestBuilder.mParentId = mParentId;
            uploadRequestBuilder.mFileUri = fileUri;
            uploadRequestBuilder.mPriority = 0;
            uploadRequestBuilder.mSuppressDeduplication = true;
            uploadRequestBuilder.mRenameOnNameConflict = true;
            if (uploadRequestBuilder.mAccountId == null) {
                throw new IllegalArgumentException("AccountId cannot be null.");
            }
            if (uploadRequestBuilder.mQueue == null) {
                throw new IllegalArgumentException("Queue cannot be null.");
            }
            if (uploadRequestBuilder.mFileUri == null) {
                throw new IllegalArgumentException("File Uri cannot be null.");
            }
            // Rejects a path that exists but is a directory, which the exists check above lets
            // through.
            if (!new File(uploadRequestBuilder.mFileUri.getPath()).isFile()) {
                throw new IllegalArgumentException("The provided URI does not point to a file.\nURI: "
                        + uploadRequestBuilder.mFileUri.toString());
            }
            // mName is never set above, so the name is always the file's last path segment: the
            // copy's name, or the original's for an uncopied file URI.
            if (uploadRequestBuilder.mName == null) {
                uploadRequestBuilder.mName = uploadRequestBuilder.mFileUri.getLastPathSegment();
            }
            // Builder fields not set above, such as size, md5, category, path, app data and
            // content date, are passed on as the builder holds them.
            request = new UploadRequest(-1, uploadRequestBuilder.mAccountId, uploadRequestBuilder.mQueue,
                    uploadRequestBuilder.mParentId, uploadRequestBuilder.mFileUri, uploadRequestBuilder.mFileSize,
                    uploadRequestBuilder.mName, null, uploadRequestBuilder.mSuppressDeduplication,
                    uploadRequestBuilder.mRenameOnNameConflict, uploadRequestBuilder.mPriority, 0, 0,
                    UploadRequest.NO_BLOCKERS, uploadRequestBuilder.mMd5, null, null, null, 0L, 0L,
                    uploadRequestBuilder.mCategory, uploadRequestBuilder.mCdsPath, uploadRequestBuilder.mAppData,
                    uploadRequestBuilder.mContentDate);
        } else {
            request = null;
        }
        return request;
    }

    private Intent createUploadIntent(ArrayList<UploadRequest> uploadRequests) {
        // Each call builds one intent for DriveUploadService carrying the current batch.
        return UploadService.newAddUploadRequestsIntent(
                mActivity,
                DriveUploadService.class,
                uploadRequests);
    }

    /**
     * Create a temporary file from an uri
     *
     * @param uri The file uri.
     * @return The temporary file.
     */
    private final File createTempFileFromUri(final Uri uri) throws IOException{
        File file = null;
        if (uri != null) {
            final String scheme = uri.getScheme();
            // File URIs are used in place unless mCopyFile is set, content URIs are always copied,
            // and any other scheme yields null, which runUploads counts as a failure.
            if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                if (!mCopyFile) {
                    file = new File(uri.getPath());
                } else {
                    file = copyFromFileUri(uri);
                }
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                file = copyFromContentUri(uri);
            }
            // The size metric is recorded only for a file that exists, so a failed and deleted
            // copy adds nothing here.
            if (file != null && file.exists()) {
                mMetricsReporter.recordCount(
                        SOURCE_NAME,
                        Metric.MANUAL_UPLOAD_FILE_SIZE,
                        file.length());
            }
        }

        return file;
    }

    /**
     * Copy file from a file uri
     *
     * @param uri The file uri.
     * @return The copied file.
     */
    private final File copyFromFileUri(final Uri uri) {
        File source = new File(uri.getPath());
        // Name and extension both come from the source path; since the name is supplied, the
        // extension only matters for the untitled fallback.
        Optional<String> name = Optional.fromNullable(FilenameUtils.getName(uri.getPath()));
        Optional<String> extension = Optional.fromNullable(FilenameUtils.getExtension(uri.getPath()));
        File destination = getDestination(name, extension);
        try {
            // On failure the partial destination is deleted but its path is still returned; it no
            // longer exists, so runUploads counts the URI as failed.
            FileUtils.copyFile(source, destination);
        } catch (IOException e) {
            // The size metric needs a source that still exists to measure, while the failure count
            // is recorded every time.
            if (source.exists()) {
                mMetricsReporter.recordCount(
                        SOURCE_NAME,
                        Metric.MANUAL_UPLOAD_FATAL_COPY_FILE_SIZE,
                        source.length());
            }
            mMetricsReporter.recordCount(
                    SOURCE_NAME,
                    Metric.MANUAL_UPLOAD_FATAL_COPY,
                    1L);
            Log.e(TAG, "Failed to copy file at: " + source.getAbsolutePath() +
                    " to: " + destination.getAbsolutePath(), e);
            FileUtils.deleteQuietly(destination);
        }

        return destination;
    }

    /**
     * Copy file from a content uri
     *
     * @param uri The file uri.
     * @return The copied file.
     */
    private final File copyFromContentUri(final Uri uri) {
        ContentResolver contentResolver = ApplicationScope.mContext.getContentResolver();
        Optional<String> name = Optional.absent();
        Optional<Long> bytes = Optional.absent();
        // The MIME type only supplies an extension for the untitled fallback name; with no type or
        // no known mapping the fallback has no extension.
        String mimeType = contentResolver.getType(uri);
        Optional<String> extension = Optional.absent();
        if (mimeType != null) {
            extension = Optional.fromNullable(
                    MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType));
        }
        Cursor cursor = null;
        try {
            // Asks only for display name and size; either column may be absent, so each index is
            // checked before it is read.
            cursor = contentResolver.query(uri, new String[]{ OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    // Keep only the last path segment of the provider's display name
                    name = Optional.fromNullable(FilenameUtils.getName(cursor.getString(nameIndex)));
                }
                final int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (sizeIndex >= 0) {
                    // The size is used only for the failure metric below.
                    bytes = Optional.of(cursor.getLong(sizeIndex));
                }
            }
        } finally {
            // closeQuietly accepts a null cursor, which the query may return.
            IOUtils.closeQuietly(cursor);
        }
        final File destination = getDestination(name, extension);
        try {
            // openInputStream throws FileNotFoundException, an IOException, when the provider
            // cannot open the URI, so that case also takes the failure path.
            FileUtils.copyInputStreamToFile(contentResolver.openInputStream(uri), destination);
        } catch (IOException |UnsupportedOperationException e) {
            if (bytes.mHasValue) {
                mMetricsReporter.recordCount(
                        SOURCE_NAME,
                        Metric.MANUAL_UPLOAD_FATAL_COPY_FILE_SIZE,
                        bytes.get().longValue());
            }
            mMetricsReporter.recordCount(
                    SOURCE_NAME,
                    Metric.MANUAL_UPLOAD_FATAL_COPY,
                    1L);
            Log.e(TAG, "Failed to copy file with uri: " + uri.toString() +
                    " to: " + destination.getAbsolutePath(), e);
            // As with file URIs, the deleted path is still returned and then fails the exists
            // check in runUploads.
            FileUtils.deleteQuietly(destination);
        }
        return destination;
    }

    private static final File getDestination(
            final Optional<String> uniqueName,
            final Optional<String> uniqueExtension) {
        File temporaryUploadDirectory = new File(getUploadDirectoryPath());
        // A new random subdirectory for each file means two sources with the same name never
        // overwrite each other; mkdirs also creates the upload directory itself on first use.
        File uniqueUploadDirectory = new File(temporaryUploadDirectory, UUID.randomUUID().toString());
        uniqueUploadDirectory.mkdirs();
        // The untitled name is built as the orElse argument on every call, even when a source name
        // is present and used instead.
        String destinationFileName = uniqueName.orElse(
                getUntitledDestination(uniqueUploadDirectory, uniqueExtension));
        return new File(uniqueUploadDirectory, destinationFileName);
    }

    private static final String getUntitledDestination(
            final File temporaryUploadDirectory,
            final Optional<String> uniqueExtension) {
        // Produces Untitled_ followed by the formatted current time, with the extension appended
        // when present, e.g. Untitled_<timestamp>.pdf for a pdf extension.
        String suffix = UNTITLED_DATE_FORMATTER.format(new Date());
        String untitledDestinationName = String.format(
                "%s_%s",
                "Untitled",
                suffix);
        if (uniqueExtension.mHasValue) {
            untitledDestinationName = String.format(
                    "%s.%s",
                    untitledDestinationName,
                    uniqueExtension.get());
        }
        File untitledDestination = new File(
                temporaryUploadDirectory,
                untitledDestinationName);
        // The base name drops the extension, so on a clash the loop tries
        // Untitled_<timestamp>_1.pdf, then _2 and so on until no file with that name exists in the
        // directory.
        String name = FilenameUtils.getBaseName(untitledDestinationName);
        int counter = 1;
        while (untitledDestination.exists()) {
            untitledDestinationName = String.format("%s_%d", name, counter);
            if (uniqueExtension.mHasValue) {
                untitledDestinationName = String.format(
                        "%s.%s",
                        untitledDestinationName,
                        uniqueExtension.get());
            }
            untitledDestination = new File(temporaryUploadDirectory, untitledDestinationName);
            ++counter;
        }
        return untitledDestinationName;
    }

    public static String getUploadDirectoryPath() {
        // Resolves to the upload folder inside the app's private files directory, which holds
        // every copy made by getDestination.
        String path = FilenameUtils.concat(ApplicationScope.mContext.getFilesDir().toString(), "upload");
        return path;
    }
}
