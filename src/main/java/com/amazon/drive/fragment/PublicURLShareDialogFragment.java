/*
 * Shows a non-cancelable, indeterminate progress dialog while a SharedCollectionAsyncTask creates
 * a public link for one or more node ids, then offers that link through a share chooser. In
 * onCreate it either gives way to a no-network dialog or builds the task, which starts at once or
 * only after the first-use notice is accepted. Once the task starts, the fragment is retained so
 * it survives configuration changes. The task reports to this fragment only between onStart and
 * onStop. onResult dismisses the progress dialog and then launches the chooser, shows an error, or
 * does nothing, depending on the response status.
 */
package com.amazon.drive.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.amazon.drive.R;
import com.amazon.drive.activity.CopyToClipboardActivity;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.operation.SharedCollectionAsyncTask;
import com.amazon.drive.dialogs.ProgressDialog;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.service.BusinessMetricsHelperService;
import com.amazon.drive.task.ListenableTask;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.ui.NoNetworkDialogFragment;

import java.util.ArrayList;

public class PublicURLShareDialogFragment extends DialogFragment implements ListenableTask.TaskListener {
    private static final String TAG = PublicURLShareDialogFragment.class.toString();

    private ArrayList<String> mShareNodeIds;
    private SharedCollectionAsyncTask mShareTask;

    /**
     * Wraps the single id in a one-element list and forwards it, so both factories store the same
     * "share_nodes" argument.
     */
    public static PublicURLShareDialogFragment newInstance(String shareNodeId) {
        ArrayList<String> nodeIds = new ArrayList<String>();
        nodeIds.add(shareNodeId);
        return newInstance(nodeIds);
    }

    public static PublicURLShareDialogFragment newInstance(ArrayList<String> shareNodeIds) {
        PublicURLShareDialogFragment dialog = new PublicURLShareDialogFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in onCreate.
        args.putStringArrayList("share_nodes", shareNodeIds);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ProgressDialog.Builder builder = new ProgressDialog.Builder(getActivity());
        builder.mMessage = getActivity().getString(R.string.folders_share_progress_dialog_message);
        builder.mIndeterminate = true;
        // The progress dialog cannot be cancelled by the user; it closes only through dismiss() in
        // onCreate or onResult.
        builder.mCancelable = false;
        return builder.create();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there is no network connection, exit this dialog and display no network dialog instead
        if (NoNetworkDialogFragment.createAndShowIfNoNetwork(getActivity())) {
            // Returning here leaves mShareNodeIds and mShareTask null, which is why onStart and
            // onStop check the task for null.
            dismiss();
            return;
        }

        mShareNodeIds = getArguments().getStringArrayList("share_nodes");

        // The task is built on every path past the network check, but it runs only when execute()
        // is called in one of the two branches below.
        mShareTask = new SharedCollectionAsyncTask(ApplicationScope.getCloudDriveServiceClient(),
                getActivity().getContentResolver(), mShareNodeIds);

        // Share the node if has seen the ftue dialog. While the task runs, this fragment is kept
        // across a configuration change, so the task is not started a second time.
        if (!PublicURLSharingFTUEDialog.hasShown()) {
            final PublicURLSharingFTUEDialog ftueDialog = PublicURLSharingFTUEDialog.newInstance();
            ftueDialog.mListener = new PublicURLSharingFTUEDialog.OnAcceptListener() {
                @Override
                public void onAccept() {
                    // Retaining is switched on just before execute(), matching the else branch, so
                    // the fragment is only kept across configuration changes once the task is
                    // actually running.
                    setRetainInstance(true);
                    mShareTask.execute();
                }
            };
            // The notice is shown with no tag; acceptance is delivered only through the listener
            // field set above.
            ftueDialog.show(getActivity().getFragmentManager(), null);
        } else {
            setRetainInstance(true);
            mShareTask.execute();
        }
    }

    @Override
    public void onDestroyView() {
        // The retained fragment outlives its dialog: the closing of that dialog must not remove it.
        if (getDialog() != null && getRetainInstance()) {
            // Clearing the dismiss message stops the view teardown from dismissing the fragment,
            // so the running task still has a listener after the activity is recreated.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-attaching on every start lets a retained task report to this fragment again after the
        // activity is recreated.
        if (mShareTask != null) mShareTask.setListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared through the field rather than setListener, so no result is aimed at this
        // fragment while it is stopped.
        if (mShareTask != null) mShareTask.mTaskListener = null;
    }

    @Override
    public void onProgress(float completion) { // Nothing to do here
    }

    @Override
    public void onResult(final Object result) {
        // Assumes the task always delivers a SharedCollectionAsyncTask.Response as its result.
        final SharedCollectionAsyncTask.Response response =
                (SharedCollectionAsyncTask.Response) result;
        // Dismissed before branching; getActivity() is still used afterwards to start the service,
        // the chooser or the error dialog.
        dismiss();
        switch (response.mResponseStatus) {
            case SUCCESS:
                // Passes a copy of the id list to the metrics service intent, tagged as a created
                // public link with the "Share" label.
                final Intent intent = BusinessMetricsHelperService.newFileFolderIntent(
                        getActivity(), new ArrayList<String>(mShareNodeIds),
                        BusinessMetric.PublicURLCreated, "Share");
                getActivity().startService(intent);
                launchShareChooser(response.sharedUri.get());
                break;
            case NO_RETRY_ERROR:
                // When offline, the no-network dialog replaces the generic error. When online,
                // control falls through so the generic error dialog is shown instead.
                if (NoNetworkDialogFragment.createAndShowIfNoNetwork(getActivity())) break;
                // fall through
            case OTHER_ERROR:
                ErrorDialogFragment.newInstance(R.string.error_dialog_title,
                        R.string.error_dialog_message).show(getActivity().getFragmentManager());
                break;
            // Any other status shows nothing; the progress dialog is already gone.
            default:
                break;
        }
    }

    /**
     * Constructs a public url sharing intent and starts an activity chooser.
     *
     * @param shareUri the public url to share.
     */
    private void launchShareChooser(Uri shareUri) {
        Log.d(TAG, "#launchShareChooser shareUri: " + shareUri);
        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        final String shareMessage = getActivity().getString(R.string.folders_share_message);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage + " " + shareUri);
        sendIntent.setType("text/plain");

        // The clip holds only the bare link, without the message, and is attached to both the copy
        // intent and the chooser.
        final ClipData data = ClipData.newPlainText(
                getActivity().getString(R.string.folders_share_clip_data_label),
                shareUri.toString());

        // Create the clipboard copy intent
        final Intent copyToClipboardIntent = new Intent(getActivity(), CopyToClipboardActivity.class);
        // A custom action on an explicit CopyToClipboardActivity intent; the link travels in the
        // clip data, not in an extra.
        copyToClipboardIntent.setAction("com.amazon.drive.action.COPY");
        copyToClipboardIntent.setClipData(data);

        // Wrapping the intent in a LabeledIntent gives the copy entry its own label and link icon
        // inside the chooser.
        final LabeledIntent copyLabeledIntent = new LabeledIntent(copyToClipboardIntent,
                getActivity().getPackageName(), R.string.clipboard_copy_intent_label,
                R.drawable.icon_link);

        // Send the intent to the user and start the chooser
        final Intent chooserIntent = Intent.createChooser(sendIntent,
                getActivity().getString(R.string.folders_share_chooser_title));
        chooserIntent.setClipData(data);
        // EXTRA_INITIAL_INTENTS adds the copy entry alongside the apps that handle ACTION_SEND for
        // text/plain.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { copyLabeledIntent });
        // Started from the activity, so the activity's onActivityResult receives any result, with
        // request code 5.
        getActivity().startActivityForResult(chooserIntent, 5);
    }
}
