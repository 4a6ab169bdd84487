/*
 * Shows a non-cancelable progress dialog while the attachments named by the "node_ids" argument
 * are exported, then reports the outcome to the host activity. onCreate builds one ExportTask per
 * node id and starts a CheckDownloadConditionsTask at once. Its result either starts the exports,
 * shows a no-network dialog, or shows a data warning whose continue button starts them. Each
 * export result is sorted into success or failure lists, and when every task has reported, metrics
 * are recorded, the ExportListener is notified and the dialog dismissed. Both task listeners are
 * attached in onStart and cleared in onStop.
 */
package com.amazon.drive.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.dialogs.ProgressDialog;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.task.CheckDownloadConditionsTask;
import com.amazon.drive.task.ExportTask;
import com.amazon.drive.task.ListenableTask;
import com.amazon.drive.ui.NoNetworkDialogFragment;
import com.amazon.drive.util.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A fragment which exports attachments to public storage and shares its resulting public URIs
 * with an {@link ExportListener}.
 */
public class ExportDialogFragment extends DialogFragment
        implements DataWarningDialogFragment.DataWarningDialogCallback, NoNetworkDialogFragment.ButtonClickCallbackListener {

    /**
     * Source name attached to every metric and business event recorded here.
     */
    private static final String METRIC_SOURCE = ExportDialogFragment.class.getSimpleName();

    /**
     * Present only while attached to an activity implementing ExportListener; cleared again in
     * onDetach, so a completion while detached skips the callback but still dismisses.
     */
    private Optional<ExportListener> mListener = Optional.absent();
    private List<ExportTask> mExportTasks;
    /**
     * Kept in step with mMIMETypes: both grow only on success, so index i of each refers to the
     * same exported file.
     */
    private List<Uri> mPublicUris;
    private List<String> mMIMETypes;
    private List<ExportTask.ExportResult> mFailedResults;
    private CheckDownloadConditionsTask mCheckConditionsTask;
    private MetricsReporter mMetricsReporter;
    /**
     * Running totals over successful results only; they are reported once, after the last task
     * finishes.
     */
    private long mDownloadSize = 0;
    private long mDownloadTime = 0;

    private final ListenableTask.TaskListener<ExportTask.ExportResult> mExportTaskListener =
            new ListenableTask.TaskListener<ExportTask.ExportResult>() {
        @Override
        public void onProgress(final float progress) {}

        @Override
        public void onResult(final ExportTask.ExportResult result) {
            // Any result code other than SUCCESS counts as a failure and is handed back to the
            // listener as is.
            switch (result.resultCode) {
                case SUCCESS:
                    mDownloadSize += result.fileSize;
                    mDownloadTime += result.downloadTime;
                    mPublicUris.add(result.publicUri);
                    mMIMETypes.add(result.mimeType);
                    break;
                default:
                    mFailedResults.add(result);
                    break;
            }

            // Every task reports exactly once into one of the two lists, so equal sizes mean the
            // batch is done; e.g. 3 tasks with 2 successes and 1 failure gives 2 + 1 == 3.
            if (mPublicUris.size() + mFailedResults.size() == mExportTasks.size()) {
                // Timing and size are recorded only when at least one file succeeded; the summed
                // time is reported as milliseconds.
                if (!mPublicUris.isEmpty()) {
                    mMetricsReporter.recordTiming(METRIC_SOURCE, Metric.ATTACHMENT_DOWNLOAD_TIME, mDownloadTime, TimeUnit.MILLISECONDS);
                    mMetricsReporter.recordCount(METRIC_SOURCE, Metric.ATTACHMENT_DOWNLOAD_SIZE, mDownloadSize);
                }
                if (mListener.mHasValue) {
                    mListener.get().onExportCompleted(mPublicUris, mMIMETypes, mFailedResults);
                }
                dismiss();
            }
        }
    };

    private final ListenableTask.TaskListener<CheckDownloadConditionsTask.Result> mCheckConditionsListener =
            new ListenableTask.TaskListener<CheckDownloadConditionsTask.Result>() {
        @Override
        public void onProgress(final float progress) {}

        @Override
        public void onResult(final CheckDownloadConditionsTask.Result result) {
            switch (result) {
                case NETWORK_GOOD:
                    startExportTasks();
                    break;
                case NO_NETWORK:
                    // This fragment is passed in as the dialog's ButtonClickCallbackListener, so
                    // its button leads back to onOKButtonClick.
                    NoNetworkDialogFragment.newInstance().show(ExportDialogFragment.this.getFragmentManager(),
                            ExportDialogFragment.this);
                    break;
                case LARGE_DOWNLOAD_OVER_CELLULAR:
                    final DataWarningDialogFragment fragment = new DataWarningDialogFragment();
                    // The warning dialog's choices come back through the DataWarningDialogCallback
                    // methods below; only continue starts the exports.
                    fragment.mCallback = ExportDialogFragment.this;
                    fragment.show(ExportDialogFragment.this.getFragmentManager(),
                            "DATA_WARNING_DIALOG");
                    break;
            }
        }
    };

    public interface ExportListener {
        void onExportCompleted(final List<Uri> uris,
                               final List<String> mimeTypes,
                               final List<ExportTask.ExportResult> failed);
    }

    /**
     * Creates a new ExportDialogFragment, configured to export the attachments specified by the ids
     * param.
     *
     * Once the export tasks are complete, the result will be passed to the attached
     * {@link ExportListener}, if any.
     *
     * @param nodeIds A list of node ids representing the attachments to export.
     * @return A new instance of the ExportDialogFragment.
     */
    public static ExportDialogFragment newInstance(ArrayList<String> nodeIds) {
        Bundle args = new Bundle();
        // The key must match the one read in onCreate, which relies on this list being present.
        args.putStringArrayList("node_ids", nodeIds);

        ExportDialogFragment fragment = new ExportDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ExportListener) {
            mListener = Optional.of((ExportListener) activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        mFailedResults = new ArrayList<>();
        mPublicUris = new ArrayList<>();
        mMIMETypes = new ArrayList<>();
        mExportTasks = new ArrayList<>();
        List<String> nodeIds = getArguments().getStringArrayList("node_ids");
        mCheckConditionsTask = new CheckDownloadConditionsTask(nodeIds);
        // The conditions check runs on the thread pool while the dialog is shown; its result goes
        // to mCheckConditionsListener, which is attached in onStart.
        mCheckConditionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        // Tasks are only built here; none runs until startExportTasks.
        for (String nodeId : nodeIds) {
            ExportTask exportTask = new ExportTask(nodeId);
            mExportTasks.add(exportTask);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ProgressDialog.Builder builder = new ProgressDialog.Builder(getActivity());
        builder.mMessage = getActivity().getString(R.string.export_dialog_progress);
        // Not cancelable, so the progress dialog stays up until one of the dismiss() calls.
        builder.mCancelable = false;
        builder.mIndeterminate = true;
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancellation is recorded both as a count of 1 and as a business event.
        mMetricsReporter.recordCount(METRIC_SOURCE, Metric.ATTACHMENT_DOWNLOAD_CANCELLED, 1);
        ApplicationScope.getBusinessMetricReporter()
                .recordEvent(METRIC_SOURCE, BusinessMetric.AttachmentDownloadCancelled);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mExportTasks != null) {
            // Re-attaches the listeners after a restart; onStop nulls them so the tasks hold no
            // reference to this fragment's listeners while it is stopped.
            for (ExportTask task : mExportTasks) {
                task.setListener(mExportTaskListener);
            }
        }
        if (mCheckConditionsTask != null) {
            mCheckConditionsTask.setListener(mCheckConditionsListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mExportTasks != null) {
            for (ExportTask task : mExportTasks) {
                task.mTaskListener = null;
            }
        }
        if (mCheckConditionsTask != null) {
            mCheckConditionsTask.mTaskListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The retained fragment outlives its dialog: the closing of that dialog must not remove it.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = Optional.absent();
    }

    private void startExportTasks() {
        // Kept across a configuration change from here on, so the exports are not started a second
        // time.
        setRetainInstance(true);
        for (ExportTask exportTask : mExportTasks) {
            // The listener is set before execution so that a task finishing quickly still has a
            // receiver.
            exportTask.setListener(mExportTaskListener);
            exportTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onOKButtonClick() {
        // Dismissing without starting exports means the ExportListener is never called for this
        // batch.
        dismiss();
    }

    @Override
    public void onContinueClick() {
        startExportTasks();
    }

    @Override
    public void onCancelClick() {
        dismiss();
    }

    @Override
    public void onSettingsClick() {
        dismiss();
    }
}
