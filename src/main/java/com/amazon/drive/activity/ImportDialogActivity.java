/*
 * Lets the user pick a destination folder for content shared into the app and starts uploading it,
 * on top of the folder dialog of its superclass. onCreate reads the URIs from the launching
 * intent, puts a subtitle and an empty disabled-node list into the bundle the superclass receives,
 * and shows an error dialog when no URI was found. startAction hands a copy of the URIs and the
 * superclass's current parent id to an upload fragment, while cancelAction reports each URI's type
 * and size. Upload completion, error dismissal and back all finish the activity.
 */
package com.amazon.drive.activity;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.fragment.UploadTaskFragment;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.task.UploadTask;
import com.amazon.drive.ui.ErrorDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * The activity for the file import dialog.
 */
public class ImportDialogActivity extends FoldersDialogActivity implements DialogInterface.OnDismissListener,
        UploadTaskFragment.UploadTaskCompletedCallback {
    /**
     * Read from the launching intent in onCreate and never reassigned, so every later method sees
     * the same list; it may be empty.
     */
    private List<Uri> mUris;
    /**
     * Set by onFolderCreated and read by startAction to tag the upload metric as going to a new or
     * an existing folder.
     */
    private boolean   folderCreated = false;
    private static final String                SOURCE_NAME             = ImportDialogActivity.class.getSimpleName();
    private              MetricsReporter       mMetricsReporter        = null;
    private BusinessMetricReporter mBusinessMetricReporter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass is always handed a non-null bundle, so the extra entries added below
        // always reach it.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }

        mUris = UploadTask.getUrisFromIntent(getIntent());
        // Extra state passed on to the folders dialog
        savedInstanceState.putStringArrayList("DISABLED_NODES", new ArrayList<String>());
        int numUris = mUris.size();
        // One URI gets the single-item text; any other count, including zero, is formatted into
        // the plural text, e.g. 3 gives the multiple string filled with 3.
        savedInstanceState.putString("SUBTITLE",
                (numUris == 1 ? getString(R.string.import_dialog_subtitle_single)
                              : String.format(getString(R.string.import_dialog_subtitle_multiple), numUris)));

        if (mUris.isEmpty()) {
            // failed.. we got nothing to upload
            Bundle extras = getIntent().getExtras();
            // Shared plain text arrives with no URIs, so it gets its own explanation instead of
            // the generic error.
            if(extras != null && extras.containsKey(Intent.EXTRA_TEXT)){
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.upload_text_error_title))
                        .setMessage(getString(R.string.upload_text_error_message))
                        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        });

                Dialog dialog = builder.create();
                // Pressing OK dismisses the dialog, and onDismiss then finishes the activity.
                dialog.setOnDismissListener(this);
                dialog.show();
            } else {
                // show a generic error message and dismiss the activity when they press "OK"
                ErrorDialogFragment fragment = ErrorDialogFragment.newGenericErrorInstance();
                FragmentManager fragmentManager = getFragmentManager();
                // Same route as above: dismissing the generic error finishes the activity through
                // onDismiss.
                fragment.mDismissListener = this;
                fragment.show(fragmentManager);
            }
        }

        // Runs even when an error dialog was shown, so the folder dialog is still set up
        // underneath it.
        super.onCreate(savedInstanceState);

        // The reporters are only set here, so startAction and cancelAction rely on onCreate having
        // run first.
        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        mBusinessMetricReporter = ApplicationScope.getBusinessMetricReporter();

    }


    @Override
    public void onBackPressed() {
        // Finishes directly instead of passing back presses to the superclass's handling.
        this.finish();
    }

    @Override
    final void startAction() {
        // The plain metric counts one initiation per call, while the business counter below adds
        // the number of URIs.
        mMetricsReporter.recordCount(SOURCE_NAME, Metric.MANUAL_UPLOAD_INITIATED, 1L);
        if (folderCreated){
            mBusinessMetricReporter.recordCounterWithEventTag(SOURCE_NAME, BusinessMetric.ManualUploadInitiated, mUris.size(), "CreatedFolder");
        } else {
            mBusinessMetricReporter.recordCounterWithEventTag(SOURCE_NAME, BusinessMetric.ManualUploadInitiated, mUris.size(), "ExistingFolder");
        }
        // A new list is passed so the fragment does not hold this activity's own list.
        UploadTaskFragment frag = UploadTaskFragment.newInstance(new ArrayList<Uri>(mUris), mCurrentParentId, true);
        frag.show(getFragmentManager(), "import_upload_fragment_tag");
    }

    @Override
    final protected void cancelAction() {
        super.cancelAction();
        mBusinessMetricReporter.recordCounter(SOURCE_NAME, BusinessMetric.ManualUploadCancelledNumberOfFiles, mUris.size());
        for (Uri uri : mUris ) {
            String fileType = null;

            long fileSizeLong = 0;

            // For file URIs the type is the path's extension and the size comes from File.length,
            // which yields 0 for a missing file.
            if ("file".equals(uri.getScheme())) {
                fileType = FilenameUtils.getExtension(uri.getPath());
                File file = new File(uri.getPath());
                fileSizeLong = file.length();
            } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                // For content URIs the type is the resolver's MIME type and the size is read from
                // the first row's SIZE column; a null or empty cursor leaves the size at 0.
                fileType = getContentResolver().getType(uri);
                String[] column = {OpenableColumns.SIZE};
                Cursor cursor = getContentResolver().query(uri, column, null, null, null);
                if(cursor != null) {
                    if (cursor.moveToFirst()) {
                        int sizeColumn = cursor.getColumnIndex(OpenableColumns.SIZE);
                        fileSizeLong = cursor.getLong(sizeColumn);
                    }
                    cursor.close();
                }
            }
            // Any other scheme still records an event, with a null type and size 0.
            mBusinessMetricReporter.recordEvent(SOURCE_NAME, BusinessMetric.ManualUploadCancelled, fileType, fileSizeLong);
        }
    }

    @Override
    public final void onFolderCreated(String parentNodeId, String parentNodeName) {
        super.onFolderCreated(parentNodeId, parentNodeName);
        folderCreated = true;
    }

    @Override
    public final void onUploadTaskCompleted() {
        // The activity ends once the upload task reports completion.
        finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

}
