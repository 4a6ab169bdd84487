/*
 * Lets the user type text, writes it to a local temporary file named by the "name" extra, and
 * uploads that file under the "parent" extra. Saving starts from the toolbar save button or from
 * the save option of the dialog shown on Back or Up. saveEditTextToFile starts an
 * EditTextFileTask, editTextListener starts an UploadTask when that save succeeds, and this
 * activity's onResult finishes once the upload reports back. The two task fields hold the running
 * work: onStart reattaches listeners to them and onStop clears those listeners.
 */
package com.amazon.drive.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.fragment.EditSaveDialogFragment;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.task.EditTextFileTask;
import com.amazon.drive.task.ListenableTask;
import com.amazon.drive.task.UploadTask;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.ui.NoNetworkDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreateTextFileActivity extends AppCompatActivity implements ListenableTask.TaskListener, ErrorDialogFragment.ButtonClickCallbackListener, NoNetworkDialogFragment.ButtonClickCallbackListener {

    private static final String TAG = CreateTextFileActivity.class.toString();

    private static final String METRICS_SOURCE_NAME = CreateTextFileActivity.class.getSimpleName();

    /**
     *  Metrics reporter that reports the metric data.
     */
    private MetricsReporter mMetricsReporter;

    /**
     * Writes the same "name" and "parent" keys that onCreate reads back, so both extras are always
     * present when launched through this method.
     */
    public static Intent createNewIntent(Activity activity, String name, String parent) {
        Intent intent = new Intent(activity, CreateTextFileActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("parent", parent);

        return intent;
    }

    private EditText mEditText;

    /**
     * The local file the edited text is saved into before upload; its Uri is the only entry in
     * mUris.
     */
    private File mTemporaryFile;

    private String mFileName;

    private String mCurrentParentId;

    /**
     * Single-element list wrapping mTemporaryFile's Uri, in the form UploadTask takes as its
     * input.
     */
    private List<Uri> mUris;

    /**
     * Set when a successful save starts the upload and never reset in this class, so once an
     * upload begins saveEditTextToFile ignores every later save request.
     */
    private UploadTask mUploadTask;

    /**
     * Non-null only while a save is running; editTextListener sets it back to null when the task
     * reports a result.
     */
    private EditTextFileTask mEditTextFileTask;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        final Bundle extras = getIntent().getExtras();
        mFileName = extras.getString("name");
        mCurrentParentId = extras.getString("parent");

        // Destination to a file whose name will get displayed.
        mTemporaryFile = UploadTask.getDestination(mFileName);
        mUris = new ArrayList<Uri>();
        mUris.add(Uri.fromFile(mTemporaryFile));

        // Set the content view and find the views.
        setContentView(R.layout.activity_create_textfile);
        mEditText = (EditText) findViewById(R.id.createText);

        // Initialize the toolbar.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.duke_nukem_toolbar);
        setSupportActionBar(toolbar);
        // The title shows the file name taken from the intent, which is also the name the
        // temporary file is created from.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getDelegate().getSupportActionBar().setTitle(mFileName);
        toolbar.setNavigationContentDescription(getString(R.string.navigation_button_content_desc));
        ViewCompat.setElevation(toolbar, getResources().getDimension(R.dimen.toolbar_elevation));

        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Register the listeners
        if (mEditTextFileTask != null) {
            // onStop cleared this listener, so a task still running when the activity comes back
            // must be given it again; tasks created later set their own listener.
            mEditTextFileTask.setListener(editTextListener);
        }

        if (mUploadTask != null) {
            mUploadTask.setListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mEditTextFileTask != null) {
            // Clearing the public listener field detaches the activity from the task while it is
            // stopped; the task itself keeps running.
            mEditTextFileTask.mTaskListener = null;
        }

        if (mUploadTask != null) {
            mUploadTask.mTaskListener = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu to the toolbar.
        getMenuInflater().inflate(R.menu.create_textfile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        switch (itemId) {
            // Display the save file dialog.
            case android.R.id.home:
                // Up goes through the same save-or-discard dialog as Back instead of leaving
                // directly.
                showTextFileSaveDialog();
                return true;

                // Save the text to a text file and upload it.
            case R.id.save_file_button:
                saveEditTextToFile();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Upload progress is not shown.
     */
    @Override
    public final void onProgress(float percent) {

    }

    @Override
    public final void onResult(Object result) {
        // Any result from the upload finishes the activity; the result value is not inspected.
        finish();
    }

    @Override
    public final void onOKButtonClick() {
        // Called when the user confirms the generic error dialog, so a failed save ends the
        // activity and the typed text is not kept.
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly; the user must pick save or discard.
        showTextFileSaveDialog();
    }

    /**
     * Launches a dialog fragment to show Save and Discard options for the text file that is being
     * saved.
     */
    private void showTextFileSaveDialog() {
        final DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // save button.
                Log.d(TAG, "Saving file to cloud drive");
                // Goes through the same guard as the menu button, so choosing save while a save or
                // upload is running does nothing.
                saveEditTextToFile();
            }
        };

        final DialogInterface.OnClickListener discardListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Discard button.
                Log.d(TAG, "Discarding file");
                finish();
            }
        };

        // The dialog is shown without a tag.
        EditSaveDialogFragment.newInstance(saveListener, discardListener).show(getFragmentManager(), null);

    }

    /**
     * A task listener for saving edit text content to File.
     */
    private final ListenableTask.TaskListener<EditTextFileTask.TaskResult> editTextListener
            = new ListenableTask.TaskListener<EditTextFileTask.TaskResult>() {

        @Override
        public void onProgress(float percent) {
            // Do Nothing.
        }

        @Override
        public void onResult(EditTextFileTask.TaskResult result) {
            // The task can finish after the activity is destroyed; returning early avoids starting
            // an upload or showing a dialog on a dead activity.
            if (isDestroyed()) {
                return;
            }

            // A result with no file operation clears the task with no metric and no error dialog.
            if (result.fileOperation == null) {
                // No file operation to check, so just clear the task.
                mEditTextFileTask = null;
                return;
            }

            // SUCCESS of a save starts the upload, FAILURE records the save-failure metric and
            // shows an error, and any other code records a separate task-failure metric and shows
            // the same error.
            switch (result.resultCode) {
                case SUCCESS:
                    Log.i(TAG, "EditText file task successful");
                    // Check, which fileOperation it was.
                    switch (result.fileOperation) {
                        case SAVE_TEXT_TO_FILE:
                            // EditText content was saved, now upload the file.
                            mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.CREATE_TEXT_LOCAL_SAVE_TASK_SUCCESS, 1);
                            // mEditTextFileTask is cleared after this switch while mUploadTask
                            // stays set, so the save guard keeps blocking new saves during and
                            // after the upload.
                            mUploadTask = new UploadTask(CreateTextFileActivity.this, mUris, mCurrentParentId, false, true);
                            mUploadTask.setListener(CreateTextFileActivity.this);
                            // The thread pool executor lets this upload run alongside other
                            // AsyncTasks instead of waiting behind them on the serial executor.
                            mUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;

                        default:
                            break;
                    }
                    break;

                case FAILURE:
                    Log.i(TAG, "EditText file task failed");
                    // Check, which fileOperation it was.
                    switch (result.fileOperation) {
                        case SAVE_TEXT_TO_FILE:
                            //EditText content was not saved.
                            mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.CREATE_TEXT_LOCAL_SAVE_TASK_FAILURE, 1);
                            break;

                        default:
                            break;
                    }
                    // Display a generic error dialog.
                    ErrorDialogFragment.newGenericErrorInstance().show(getFragmentManager(), CreateTextFileActivity.this);
                    break;

                default:
                    Log.i(TAG, "EditText file task failed.");
                    // Report metrics if this task fails.
                    mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.EDIT_TEXT_FILE_TASK_FAILURE, 1);
                    ErrorDialogFragment.newGenericErrorInstance().show(getFragmentManager(), CreateTextFileActivity.this);
                    break;
            }

            // clear the task
            mEditTextFileTask = null;
        }
    };

    /**
     * Starts a task to save edittext content to the file whose name is displayed on the toolbar,
     * unless a save or its upload is already running.
     */
    private void saveEditTextToFile() {
        // Prevents a second save when the user taps save again or picks save from the dialog while
        // earlier work is still running.
        if (mEditTextFileTask != null || mUploadTask != null) {
            return;
        }
        // The task receives the EditText itself, not a copy of its text.
        mEditTextFileTask = new EditTextFileTask(mTemporaryFile, mEditText, EditTextFileTask.FileOperation.SAVE_TEXT_TO_FILE);
        mEditTextFileTask.setListener(editTextListener);
        mEditTextFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
