package com.amazon.drive.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.amazon.drive.R;
import com.amazon.drive.dialogs.ProgressDialog;
import com.amazon.drive.task.ListenableTask;
import com.amazon.drive.task.UploadTask;
import com.amazon.drive.ui.ErrorDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Runs one UploadTask behind a non-cancelable progress dialog and reports the outcome to the host
 * activity once the user has seen any error.
 */
public final class UploadTaskFragment extends DialogFragment implements
        ListenableTask.TaskListener {
    private static final String TAG = UploadTaskFragment.class.toString();

    private UploadTask mUploadTask;
    private UploadTaskCompletedCallback mCallback;

    // CHECKSTYLE:OFF
    private List<Uri> mUris; // needed for checking partial/zero failure
    // CHECKSTYLE:ON

    /**
     * Callback interface that will be called when the {@link UploadTask} completes.
     */
    public static interface UploadTaskCompletedCallback {
        /**
         * This method is invoked when the background {@link UploadTask} is completed.
         */
        public void onUploadTaskCompleted();
    }

    @Override
    public final void onResult(final Object result) {
        // The task is done: from here on this fragment is made anew with the screen, as the error
        // dialog below is.
        setRetainInstance(false);
        // The cast assumes the task always reports an UploadTask.UploadResult.
        final UploadTask.UploadResult uploadResult = (UploadTask.UploadResult) result;

        if (uploadResult.resultCode == UploadTask.UploadResultCode.ERROR) {
            final Set<Uri> failedUris = uploadResult.failedUris;

            // On error, the fragment is dismissed and the callback fired only after the user taps
            // OK, not when the dialog appears.
            final ErrorDialogFragment.ButtonClickCallbackListener listener =
                    new ErrorDialogFragment.ButtonClickCallbackListener() {

                @Override
                public final void onOKButtonClick() {
                    dismissUploadFragment();
                }
            };

            // Equal counts mean every requested URI failed, which gets the generic error; fewer
            // failures get the partial-failure message.
            if (failedUris.size() == mUris.size()) {
                // Post a generic error dialog if all uri's failed to upload
                final ErrorDialogFragment errDialogFragment =
                        ErrorDialogFragment.newGenericErrorInstance();
                errDialogFragment.show(getActivity().getFragmentManager(), listener);
            } else {
                // Upload Failure Message for at least 1 URI
                final ErrorDialogFragment errDialogFragment =
                        ErrorDialogFragment.newInstance(R.string.import_dialog_partial_failure_title,
                                R.string.import_dialog_partial_failure_message);
                errDialogFragment.show(getActivity().getFragmentManager(), listener);
            }
        } else {
            dismissUploadFragment();
        }
    }

    /**
     * The callback fires before dismiss(); it is skipped when the host activity does not implement
     * UploadTaskCompletedCallback.
     */
    final void dismissUploadFragment() {
        if (mCallback != null) {
            mCallback.onUploadTaskCompleted();
        }
        dismiss();
    }

    @Override
    public final void onProgress(final float progress) {
    }

    /**
     * Creates a new instance of {@link UploadTaskFragment}.
     */
    public static UploadTaskFragment newInstance(final ArrayList<Uri> uris,
            final String parentNodeId, final boolean copySourceFile) {
        final UploadTaskFragment fragment = new UploadTaskFragment();

        final Bundle args = new Bundle();
        args.putParcelableArrayList("upload_uris", uris);
        args.putString("parent_id", parentNodeId);
        args.putBoolean("copy_file", copySourceFile);

        fragment.setArguments(args);
        // Not cancelable, so the progress dialog cannot be dismissed while the upload is still
        // running.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);

        if (activity instanceof UploadTaskCompletedCallback) {
            mCallback = (UploadTaskCompletedCallback) activity;
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across a configuration change while the task runs, so it is not started a second time.
        setRetainInstance(true);

        final Bundle args = getArguments();
        mUris = args.getParcelableArrayList("upload_uris");
        final String parentNodeId = args.getString("parent_id");
        final boolean copySourceFile = args.getBoolean("copy_file");

        mUploadTask = new UploadTask(getActivity(), mUris, parentNodeId, copySourceFile);
        mUploadTask.setListener(this);
        // Uses the thread pool executor, so this upload does not wait behind other AsyncTasks on
        // the serial executor.
        mUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final ProgressDialog.Builder builder = new ProgressDialog.Builder(getActivity());
        builder.mMessage = getActivity().getString(R.string.import_dialog_progress_message);
        builder.mIndeterminate = true;
        builder.mCancelable = false;

        return builder.create();
    }

    @Override
    public final void onDestroyView() {
        // The retained fragment outlives its dialog: the closing of that dialog must not remove it.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (mUploadTask != null) {
            // Reattaches the listener removed in onStop.
            mUploadTask.setListener(this);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        if (mUploadTask != null) {
            // No listener is set while the fragment is stopped, so onResult and onProgress are not
            // called on a stopped fragment.
            mUploadTask.mTaskListener = null;
        }
    }
}
