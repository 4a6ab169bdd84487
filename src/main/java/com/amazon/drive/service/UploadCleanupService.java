package com.amazon.drive.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.drive.task.UploadTask;
import com.amazon.drive.util.DriveFileUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Service that handles deleting files that were created to upload. This Service will ONLY
 * attempt to delete files under the upload directory.
 */
public class UploadCleanupService extends IntentService {

    private static final String TAG = UploadCleanupService.class.getSimpleName();
    /**
     * Action for performing an upload cleanup
     */
    private static final String ACTION_CLEANUP_UPLOAD =
            "com.amazon.drive.service.cleanup_upload";
    /**
     * Extra representing the absolute file path to delete
     */
    private static final String EXTRA_FILE_PATH = "file_path";

    public UploadCleanupService() {
        super("UploadCleanupService");
    }

    /**
     * Creates an {@link Intent} for the {@link UploadCleanupService}.
     * @param context Context
     * @param filePath Absolute path to a file to delete
     * @return {@link Intent}
     */
    public static Intent newCleanupIntent(final Context context, final String filePath) {
        final Intent intent = new Intent(context, UploadCleanupService.class);
        intent.setAction(ACTION_CLEANUP_UPLOAD);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        return intent;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent, as on a sticky restart, is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CLEANUP_UPLOAD.equals(action)) {
                handleCleanup(intent.getStringExtra(EXTRA_FILE_PATH));
            }
        }
    }

    /**
     * Deletes the parent directory of the given file. Nothing is deleted unless the file is
     * inside the upload directory.
     * @param filePath Absolute path to file to delete
     */
    public static void handleCleanup(final String filePath) {
        // The parent directory is deleted, not only the named file, so everything beside the file
        // goes with it.
        final File fileToDelete = new File(filePath).getParentFile();
        final String uploadDirectoryPath = UploadTask.getUploadDirectoryPath();

        // Make sure that we're not deleting something outside the upload directory
        try {
            if (!DriveFileUtils.pathIsChildOfDirectory(filePath, uploadDirectoryPath)) {
                return;
            }
        } catch (final IOException e) {
            // If the containment check cannot be made, nothing is deleted.
            Log.e(TAG, "Unable to check if filePath (" + filePath + ") is a child of ("
                    + uploadDirectoryPath + " ). Will not delete.", e);
            return;
        }

        // deleteQuietly removes the directory recursively and never throws. A failed delete goes
        // unreported.
        FileUtils.deleteQuietly(fileToDelete);
    }

}
