/*
 * Shows a local text file in an editable view and uploads the user's edits to overwrite the
 * matching cloud node. The flow runs in this order. First, onActivityCreated takes the path and
 * node details from saved state or from the arguments set in newInstance, then starts a load task.
 * Next, the edit menu item switches the view into editing mode. A save then moves the current file
 * to a ".editing" file and writes the text into it. Finally an OverwriteTask uploads that file,
 * and on success the file is moved into the cache under the new checksum. Task listeners are
 * cleared in onStop and set again in onStart, and mFragmentActive decides whether result handlers
 * may show dialogs.
 */
package com.amazon.drive.fragment.preview;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.activity.PreviewActivity;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cache.CacheManager;
import com.amazon.drive.dialogs.ProgressDialog;
import com.amazon.drive.fragment.EditSaveDialogFragment;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.model.NodeProperties;
import com.amazon.drive.task.EditTextFileTask;
import com.amazon.drive.task.ListenableTask;
import com.amazon.drive.task.OverwriteTask;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.ui.NoNetworkDialogFragment;
import com.amazon.drive.util.Optional;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Fragment to view and edit text files.
 */
public class EditTextFragment extends Fragment implements PreviewActivity.FragmentBackPressHandler,
        ErrorDialogFragment.ButtonClickCallbackListener {
    /**
     * Class.toString() includes the "class " prefix before the fully qualified name, so log lines
     * carry that whole string.
     */
    private static final String TAG = EditTextFragment.class.toString();
    private static final String METRICS_SOURCE_NAME = EditTextFragment.class.getSimpleName();
    /**
     * The limit is in kilobytes; isTextFilePreviewable turns it into bytes (200 * 1024 = 204800).
     */
    private static final int MAX_FILE_SIZE_KB = 200;

    private EditText mEditText;
    private File mCurrentFile;
    private ProgressDialog mProgressDialog;
    private String mOriginalMD5;
    private String mNodeId;
    /**
     * Set on the first save attempt and cleared only after a successful overwrite, so a retried
     * save reuses the same path and skips the rename.
     */
    private File mTemporaryFile;
    private EditTextFileTask mEditTextFileTask;
    private OverwriteTask mOverwriteTask;
    /**
     * Set true by mTextWatcher on any text change while editing; when true, back and home show the
     * save/discard dialog instead of closing.
     */
    private boolean mEditing = false;
    private View mEditTextLayout;
    private ImageView mTextIconImageView;
    private TextView mLoadingTextView;
    private MetricsReporter mMetricsReporter;
    private Menu mMenu;
    private Toolbar mToolbar;
    private View mPreviewLayout;
    private BusinessMetricReporter mBusinessMetricsReporter;

    private String mFileName;
    private Long mFileSize;
    /**
     * Set true in onActivityCreated and onResume. Set false after state is saved, on destroy, or
     * on an unconsumed back press. Error and no-network dialogs are shown only while it is true.
     */
    private boolean mFragmentActive = false;

    /**
     * The bundle keys written here ("path", "name", "nodeid", "nodemd5", "size") are the same keys
     * that onActivityCreated reads and onSaveInstanceState writes.
     */
    public static EditTextFragment newInstance(Uri uri, NodeProperties nodeProperties) {
        EditTextFragment editTextFragment = new EditTextFragment();
        // Only file: URIs are accepted, because the fragment works on the local path through
        // java.io.File; any other scheme throws IllegalArgumentException.
        if (!uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            throw new IllegalArgumentException("The Uri scheme is not file");
        }
        Bundle arguments = new Bundle();
        arguments.putString("path", uri.getPath());
        arguments.putString("name", nodeProperties.nodeName);
        arguments.putString("nodeid", nodeProperties.nodeId);
        arguments.putString("nodemd5", nodeProperties.md5);
        arguments.putLong("size", nodeProperties.size);

        editTextFragment.setArguments(arguments);

        return editTextFragment;
    }

    /**
     * The format check is an exact, case-sensitive match with "txt". For size, 204800 bytes passes
     * and 204801 fails.
     */
    public static boolean isTextFilePreviewable(final String format, final long fileSizeBytes) {
        return (format.equals("txt") && fileSizeBytes <= MAX_FILE_SIZE_KB * 1024);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Without this call the framework would not route onCreateOptionsMenu and
        // onOptionsItemSelected to this fragment.
        setHasOptionsMenu(true);
        // The inflated view is kept because onActivityCreated looks up the EditText inside it.
        mEditTextLayout = inflater.inflate(R.layout.fragment_edit_text, container, false);
        return mEditTextLayout;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        mBusinessMetricsReporter = ApplicationScope.getBusinessMetricReporter();

        // Saved state is used only when it has a path, a node id and a checksum. Otherwise the
        // fragment arguments are read, even if a path was saved.
        boolean previousInstanceRestored = false;
        mFragmentActive = true;
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("path", null);
            if (path != null) {
                mCurrentFile = new File(path);
                mOriginalMD5 = savedInstanceState.getString("nodemd5", null);
                mNodeId = savedInstanceState.getString("nodeid", null);
                mFileName = savedInstanceState.getString("name", null);
                // A missing size falls back to 0.
                mFileSize = savedInstanceState.getLong("size", 0);
                previousInstanceRestored =
                        mNodeId != null && mOriginalMD5 != null;
            }
        }

        if (previousInstanceRestored == false) {
            final Bundle arguments = getArguments();
            final String filePath = arguments.getString("path");

            // The fragment cannot load anything without a path, so a missing one fails fast.
            if (filePath == null) {
                throw new IllegalArgumentException("File path must be included in arguments for preview.");
            }

            mNodeId = arguments.getString("nodeid");
            mOriginalMD5 = arguments.getString("nodemd5");
            mFileName = arguments.getString("name");
            mCurrentFile = new File(filePath);
            mFileSize = arguments.getLong("size");
        }

        mEditText = (EditText) mEditTextLayout.findViewById(R.id.editText);
        // The loading icon and message belong to the activity layout, not this fragment's view.
        // They stay visible until a successful load hides them.
        mTextIconImageView = (ImageView) getActivity().findViewById(R.id.edittext_loading_icon);
        mLoadingTextView = (TextView) getActivity().findViewById(R.id.edittext_loading_message);
        mTextIconImageView.setVisibility(View.VISIBLE);
        mLoadingTextView.setVisibility(View.VISIBLE);
        // Loading starts at once. The task is given mEditText to fill, and the load-success branch
        // of editTextListener reveals it.
        performEditTextFileTask(mCurrentFile, EditTextFileTask.FileOperation.LOAD_TEXT_FROM_FILE);

        // One cancelable, indeterminate "saving" dialog is built here and reused.
        // saveEditTextToFile shows it, and the task listeners dismiss it.
        final ProgressDialog.Builder builder = new ProgressDialog.Builder(getActivity());
        builder.mCancelable = true;
        final ProgressDialog.Builder messageBuilder = builder.setMessage(R.string.text_edit_saving);
        messageBuilder.mIndeterminate = true;
        mProgressDialog = messageBuilder.create();
        // The toolbar and preview layout also come from the activity; toggleTextEditing recolours
        // them and changes the title.
        mToolbar = (Toolbar) this.getActivity().findViewById(R.id.duke_nukem_toolbar);
        mPreviewLayout = getActivity().findViewById(R.id.preview_layout_id);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // The menu is kept for toggleTextEditing, which reads mMenu and so needs this method to
        // have run first.
        mMenu = menu;
        // The edit item is hidden by default in the menu resource, so this preview turns it on.
        menu.findItem(R.id.edit_text).setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean return_value = false;
        final int itemId = item.getItemId();

        switch (itemId) {
            // Home with unsaved changes asks whether to save or discard. Without changes it closes
            // the activity.
            case android.R.id.home:
                if (mEditing) {
                    showEditSaveDialog();
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.edit_text:
                // A true return stops here without entering editing mode or recording the
                // initiation metrics.
                if (NoNetworkDialogFragment.createAndShowIfNoNetwork(getActivity())) {
                    return_value = true;
                    break;
                }
                mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.EDIT_TEXT_INITIATED, 1);
                mBusinessMetricsReporter.recordEvent(METRICS_SOURCE_NAME, BusinessMetric.FileEditInitiated,
                        "txt", mFileSize);
                // Editing begins only after both metrics are recorded.
                toggleTextEditing(true);
                return_value = true;
                break;
            case R.id.save_button:
                saveEditTextToFile();
                return_value = true;
                break;
            // Share and open-with return false without calling super, so this fragment leaves them
            // unconsumed for other handlers.
            case R.id.share:
            case R.id.open_with:
                break;
            default:
                return_value = super.onOptionsItemSelected(item);
        }
        return return_value;
    }

    @Override
    public final void onOKButtonClick() {
        getActivity().finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mEditTextFileTask != null) {
            mEditTextFileTask.setListener(editTextListener);
        }
        if (mOverwriteTask != null) {
            mOverwriteTask.setListener(overwriteTaskListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mEditTextFileTask != null) {
            mEditTextFileTask.mTaskListener = null;
        }
        if (mOverwriteTask != null) {
            mOverwriteTask.mTaskListener = null;
        }
    }

    @Override
    public final boolean onBackPressed() {
        boolean consumed = false;
        if (mEditing) {
            showEditSaveDialog();
            consumed = true;
        } else {
            mFragmentActive = false;
        }
        return consumed;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cleared first, so no dialog is shown between saving state and the next onResume.
        mFragmentActive = false;
        outState.putString("path", mCurrentFile.getAbsolutePath());
        outState.putString("nodemd5", mOriginalMD5);
        outState.putString("nodeid", mNodeId);
        outState.putString("name", mFileName);
        outState.putLong("size", mFileSize);
    }

    @Override
    public void onResume() {
        super.onResume();
        mFragmentActive = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFragmentActive = false;
    }

    private void showEditSaveDialog() {
        // Save runs saveEditTextToFile; discard records a cancellation and closes the activity.
        EditSaveDialogFragment.newInstance(mSaveEditListener, mDiscardEditListener).show(getFragmentManager(), null);
    }

    /**
     * Without a network, only a metric is recorded and the progress dialog is never shown.
     */
    private void saveEditTextToFile() {
        if (NoNetworkDialogFragment.createAndShowIfNoNetwork(getActivity())) {
            mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.EDIT_TEXT_SAVE_NO_NETWORK, 1);
            return;
        }
        try {
            mProgressDialog.show();
            // The current file is moved, not copied, to a sibling named after its base name. For
            // example, .../notes.txt becomes .../notes.editing. The SAVE task then writes the
            // editor text into that file.
            if (mTemporaryFile == null) {
                renameFile(mCurrentFile, mTemporaryFile = new File(mCurrentFile.getParentFile(), FilenameUtils
                        .getBaseName(mCurrentFile.getAbsolutePath()) + ".editing"));
            }
            // The progress dialog stays up through both this task and the OverwriteTask started
            // when it succeeds.
            performEditTextFileTask(mTemporaryFile, EditTextFileTask.FileOperation.SAVE_TEXT_TO_FILE);
        } catch (final IOException e) {
            Log.e(TAG, "IOException occurred while saving file", e);
            mProgressDialog.dismiss();
            if (isVisible() && mFragmentActive) {
                ErrorDialogFragment.newGenericErrorInstance().show(getFragmentManager(), EditTextFragment.this);
            }
        }
    }

    /**
     * Editing on makes the view focusable, puts the cursor at the start and attaches mTextWatcher.
     * Editing off detaches the watcher, so later programmatic text changes do not set mEditing.
     */
    private void toggleTextEditing(boolean edit) {
        mEditText.setFocusable(edit);
        mEditText.setFocusableInTouchMode(edit);
        mEditText.setCursorVisible(edit);
        mEditText.setLongClickable(edit);
        if (edit) {
            mEditText.requestFocus();
            mEditText.setSelection(0);
            // The watcher is attached after requestFocus and setSelection. Those calls change no
            // text, so mEditing stays false until the user types.
            mEditText.addTextChangedListener(mTextWatcher);
        } else {
            mEditText.removeTextChangedListener(mTextWatcher);
        }
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard rather than setting it. It relies on the keyboard
        // being hidden when editing starts and shown when editing ends.
        imm.toggleSoftInput(0, 0);
        // In edit mode every item is hidden, then save alone is shown. In view mode every item,
        // edit included, is shown again and save is hidden.
        for (int i = 0; i < mMenu.size(); i++) {
            MenuItem item = mMenu.getItem(i);
            item.setVisible(!edit);
        }
        mMenu.findItem(R.id.save_button).setVisible(edit);
        if (edit) {
            // A dark toolbar, a dark background and an "editing" title mark edit mode; the normal
            // branch restores the colours and the file name.
            mToolbar.setBackgroundColor(getResources().getColor(R.color.background_material_dark));
            mPreviewLayout.setBackgroundColor(getResources().getColor(R.color.background_material_dark));
            mToolbar.setTitle(getResources().getString(R.string.text_edit_editing));
        } else {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.primary));
            mPreviewLayout.setBackgroundColor(getResources().getColor(R.color.darkPrimary));
            mToolbar.setTitle(mFileName);
        }
    }

    /**
     * One listener handles both operations of EditTextFileTask; result.fileOperation tells which
     * one produced the result.
     */
    private final ListenableTask.TaskListener<EditTextFileTask.TaskResult> editTextListener =
            new ListenableTask.TaskListener<EditTextFileTask.TaskResult>() {
                    @Override
                    public final void onProgress(final float progress) {}

                    @Override
                    public final void onResult(final EditTextFileTask.TaskResult result) {
                        // Results that arrive after the activity is gone are ignored, since every
                        // branch touches views or the fragment manager.
                        if (getActivity() == null || getActivity().isDestroyed())
                            return;

                        // A result with no operation only drops the task reference; no UI changes.
                        if (result.fileOperation == null) {
                            mEditTextFileTask = null;
                        } else {
                            switch (result.resultCode) {

                                // The failure metric depends on the operation. Cleanup and the
                                // error dialog are shared, and the dialog's OK closes the activity
                                // through onOKButtonClick.
                                case FAILURE:
                                    Log.i(TAG, "EditText file task failed");
                                    switch (result.fileOperation) {
                                        case LOAD_TEXT_FROM_FILE:
                                            mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.EDIT_TEXT_LOAD_TASK_FAILURE, 1);
                                            break;
                                        case SAVE_TEXT_TO_FILE:
                                            mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.EDIT_TEXT_LOCAL_SAVE_TASK_FAILURE, 1);
                                            break;
                                    }
                                    mProgressDialog.dismiss();
                                    // On a failed save the ".editing" file is deleted, but
                                    // mTemporaryFile keeps its path, so the next save writes to
                                    // the same path without renaming.
                                    if (mTemporaryFile != null && mTemporaryFile.exists()) {
                                        FileUtils.deleteQuietly(mTemporaryFile);
                                    }
                                    if (isVisible() && mFragmentActive) {
                                        ErrorDialogFragment.newGenericErrorInstance().show(getFragmentManager(),
                                                    EditTextFragment.this);
                                    }
                                    break;

                                case SUCCESS:
                                    Log.i(TAG, "EditText file task successful");
                                    switch (result.fileOperation) {
                                        case LOAD_TEXT_FROM_FILE:
                                            // A successful load swaps the loading indicators for
                                            // the filled text view and resets mEditing.
                                            mTextIconImageView.setVisibility(View.GONE);
                                            mLoadingTextView.setVisibility(View.GONE);
                                            mEditText.setVisibility(View.VISIBLE);
                                            mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.EDIT_TEXT_LOAD_TASK_SUCCESS, 1);
                                            mEditing = false;
                                            break;
                                        case SAVE_TEXT_TO_FILE:
                                            mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.EDIT_TEXT_LOCAL_SAVE_TASK_SUCCESS, 1);
                                            // The local write succeeded, so the upload starts with
                                            // the node id and the ".editing" file. Its result
                                            // arrives in overwriteTaskListener.
                                            mOverwriteTask = new OverwriteTask(mNodeId, mTemporaryFile);
                                            mOverwriteTask.setListener(overwriteTaskListener);
                                            mOverwriteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            break;
                                    }
                                    break;

                                // Any result code other than FAILURE or SUCCESS gets the same
                                // cleanup as a failure, under a generic metric.
                                default:
                                    Log.i(TAG, "EditText file task failed.");
                                    mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.EDIT_TEXT_FILE_TASK_FAILURE, 1);
                                    mProgressDialog.dismiss();
                                    if (mTemporaryFile != null && mTemporaryFile.exists()) {
                                        FileUtils.deleteQuietly(mTemporaryFile);
                                    }
                                    if (isVisible() && mFragmentActive) {
                                        ErrorDialogFragment.newGenericErrorInstance().show(getFragmentManager(),
                                                    EditTextFragment.this);
                                    }
                                    break;
                            }
                        }
                    }
            };

    /**
     * Finishes a save once the upload ends: success moves the file into the cache and leaves edit
     * mode; each error path deletes the ".editing" file and shows a dialog.
     */
    private final ListenableTask.TaskListener<OverwriteTask.OverwriteResult> overwriteTaskListener =
            new ListenableTask.TaskListener<OverwriteTask.OverwriteResult>() {
                    @Override
                    public final void onProgress(final float progress) {}

                    @Override
                    public final void onResult(final OverwriteTask.OverwriteResult result) {
                        if (getActivity() == null || getActivity().isDestroyed())
                            return;
                        switch (result.resultCode) {
                            case SUCCESS:
                                mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.EDIT_TEXT_OVERWRITE_SUCCESS, 1);
                                mBusinessMetricsReporter.recordEvent(METRICS_SOURCE_NAME, BusinessMetric.FileEditSuccess);
                                try {
                                    // The cache path is keyed by node id and the checksum the
                                    // upload returned, type "txt", with no size variant. The
                                    // uploaded file is moved there so it matches the new remote
                                    // version.
                                    final File downloadFile =
                                            CacheManager.getCachedFile(CacheManager.CacheFileType.ORIGINAL, mNodeId, result.md5, "txt",
                                                    Optional.<Integer>absent());
                                    renameFile(mTemporaryFile, downloadFile);
                                    // Later saves rename this cache file. If the rename threw,
                                    // mCurrentFile keeps its old path while the remaining success
                                    // steps still run.
                                    mCurrentFile = downloadFile;
                                } catch (final IOException e) {
                                    Log.e(TAG, "IOException occurred while renaming file.", e);
                                    mProgressDialog.dismiss();
                                }
                                // Saved state now carries the new checksum.
                                mOriginalMD5 = result.md5;
                                mProgressDialog.dismiss();
                                // Turning editing off first detaches the watcher, then mEditing is
                                // reset, so the view returns to preview with no pending changes.
                                toggleTextEditing(false);
                                mEditing = false;
                                Snackbar.make(getView(), R.string.text_edit_saved, Snackbar.LENGTH_SHORT).show();
                                mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.EDIT_TEXT_SAVED, 1);
                                // Clearing the temp path makes the next save rename mCurrentFile
                                // again.
                                mTemporaryFile = null;
                                break;
                            // A lost connection during upload shows the no-network dialog instead
                            // of the generic error.
                            case ERROR_NO_NETWORK:
                                if (mTemporaryFile.exists()) {
                                    FileUtils.deleteQuietly(mTemporaryFile);
                                }
                                mProgressDialog.dismiss();
                                if (isVisible() && mFragmentActive) {
                                    NoNetworkDialogFragment.newInstance()
                                            .show(getFragmentManager());
                                }
                                break;
                            default:
                                mMetricsReporter.recordCount(METRICS_SOURCE_NAME, Metric.EDIT_TEXT_OVERWRITE_FAILURE, 1);
                                if (mTemporaryFile.exists()) {
                                    FileUtils.deleteQuietly(mTemporaryFile);
                                }
                                mProgressDialog.dismiss();
                                if (isVisible() && mFragmentActive) {
                                    ErrorDialogFragment.newGenericErrorInstance().show(getFragmentManager(),
                                            EditTextFragment.this);
                                }
                                break;
                        }
                    }
            };

    /**
     * Each call replaces mEditTextFileTask, so onStart and onStop act only on the latest task. The
     * thread-pool executor lets it run beside other AsyncTasks instead of queueing on the serial
     * default.
     */
    private void performEditTextFileTask(File file, EditTextFileTask.FileOperation fileop) {
        mEditTextFileTask = new EditTextFileTask(file, mEditText, fileop);
        mEditTextFileTask.setListener(editTextListener);
        mEditTextFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private final DialogInterface.OnClickListener mSaveEditListener = new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(final DialogInterface dialogInterface, final int which) {
            Log.d(TAG, "Saving file to cloud drive");
            saveEditTextToFile();
        }
    };

    /**
     * Discarding closes the activity without writing the edited text anywhere.
     */
    private final DialogInterface.OnClickListener mDiscardEditListener = new DialogInterface.OnClickListener() {
        @Override
        public final void onClick(final DialogInterface dialog, final int which) {
            Log.d(TAG, "Discarding file");
            mBusinessMetricsReporter.recordEvent(METRICS_SOURCE_NAME, BusinessMetric.FileEditCancelled);
            getActivity().finish();
        }
    };

    /**
     * A null argument makes this a silent no-op. An existing destination is refused rather than
     * overwritten, and a false result from renameTo becomes an IOException.
     */
    private static void renameFile(final File original, final File rename) throws IOException {
        if (original == null || rename == null) {
            return;
        }
        if (rename.exists()) {
            throw new IOException("the new file already exists");
        }
        if (!original.renameTo(rename)) {
            throw new IOException("Rename failed");
        }
    }

    /**
     * Attached only while editing. Any change marks the text as edited, which makes back and home
     * ask before leaving.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

        @Override
        public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}

        @Override
        public final void afterTextChanged(final Editable s) {
            mEditing = true;
        }
    };
}
