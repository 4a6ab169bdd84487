/*
 * Prepares and queues system downloads for a set of node ids. onCreate starts
 * FetchDownloadRequestsTask to turn the ids into Requests while a non-cancelable progress dialog
 * shows. Its result records metrics, stops when there is no network, sums sizes and may ask
 * through a data-warning choice dialog. The flow then checks write-storage permission before
 * QueueSystemDownloadTask runs. That task's result goes to the optional Listener and the fragment
 * dismisses. Task listeners are reattached in onStart and cleared in onStop.
 */
package com.amazon.drive.fragment;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.dialogs.ProgressDialog;
import com.amazon.drive.dialogs.SimpleChoiceDialog;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.task.FetchDownloadRequestsTask;
import com.amazon.drive.task.ListenableTask;
import com.amazon.drive.task.QueueSystemDownloadTask;
import com.amazon.drive.ui.NoNetworkDialogFragment;
import com.amazon.drive.util.Optional;
import com.amazon.drive.util.PermissionsUtil;

import java.util.List;

public final class SystemDownloadDialogFragment extends DialogFragment {
	@NonNull
	public static final String METRICS_SOURCE_NAME = SystemDownloadDialogFragment.class.getSimpleName();
	private static final String TAG = SystemDownloadDialogFragment.class.toString();
	/**
	 * Passed to requestPermission when write-storage permission has to be asked for.
	 */
	private static final int DOWNLOAD_WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 0;
	private static final String EXTRA_NODE_IDS = "node_ids";
	private FetchDownloadRequestsTask mFetchDownloadRequestsTask;
	private QueueSystemDownloadTask mQueueSystemDownloadTask;
	private List<Request> mRequests;
	MetricsReporter mMetricsReporter;
	private BusinessMetricReporter mBusinessReporter;
	/**
	 * Becomes true only through the "download on Wi-Fi" choice and is passed to
	 * QueueSystemDownloadTask when it is created.
	 */
	boolean mWiFiOnly;

	private Optional<Listener> mListener = Optional.absent();

	public static SystemDownloadDialogFragment newInstance(String[] nodeIds) {
		SystemDownloadDialogFragment systemDownloadDialogFragment = new SystemDownloadDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putStringArray(EXTRA_NODE_IDS, nodeIds);
		systemDownloadDialogFragment.setArguments(bundle);
		return systemDownloadDialogFragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
		mBusinessReporter = ApplicationScope.getBusinessMetricReporter();
		final String[] nodeIds = getArguments().getStringArray(EXTRA_NODE_IDS);
		mFetchDownloadRequestsTask = new FetchDownloadRequestsTask(getActivity().getContentResolver(), nodeIds);
		// The listener is set before the task executes so its result has somewhere to go.
		mFetchDownloadRequestsTask.setListener(mFetchDownloadNodeRequestListener);
		mFetchDownloadRequestsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		ProgressDialog.Builder builder = new ProgressDialog.Builder(getActivity());
		builder.mMessage = getString(R.string.downlad_prepearing_message);
		builder.mIndeterminate = true;
		// The preparing dialog cannot be cancelled, so the flow ends only through cancel() or the
		// queue task's result.
		builder.mCancelable = false;
		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Tasks survive a stop and restart, so their listeners are reattached here after onStop
		// cleared them.
		if (mQueueSystemDownloadTask != null) {
			mQueueSystemDownloadTask.setListener(mQueueSystemDownloadListener);
		}

		if (mFetchDownloadRequestsTask != null) {
			mFetchDownloadRequestsTask.setListener(mFetchDownloadNodeRequestListener);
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
		// The listener belongs to the screen this fragment leaves.
		mListener = Optional.absent();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (mQueueSystemDownloadTask != null) {
			// Cleared while stopped, so task results are not delivered to a stopped fragment.
			mQueueSystemDownloadTask.mTaskListener = null;
		}

		if (mFetchDownloadRequestsTask != null) {
			mFetchDownloadRequestsTask.mTaskListener = null;
		}
	}

	private final ListenableTask.TaskListener<List<Request>> mFetchDownloadNodeRequestListener =
			new ListenableTask.TaskListener<List<Request>>() {
				@Override
				public void onProgress(final float progress) {
				}

				@Override
				public void onResult(final List<Request> requests) {
					mRequests = requests;
					// DownloadInitiated is recorded for every request before the network check, so
					// downloads that are aborted still count.
					for (Request request : mRequests) {
						mBusinessReporter.recordEventWithNodeId(
								METRICS_SOURCE_NAME, BusinessMetric.DownloadInitiated, request.mNodeId);
					}

					// When this call reports true, nothing is queued and the fragment cancels.
					if (NoNetworkDialogFragment.createAndShowIfNoNetwork(getActivity())) {
						cancel();
					} else {
						// Sums request sizes for the warning check; for example, requests of 300
						// and 500 give 800, which is passed to needsDataWarning.
						long totalSize = 0;
						for (Request request : mRequests) {
							mMetricsReporter.recordCount(METRICS_SOURCE_NAME,
									Metric.DOWNLOAD_FILE_SIZE, request.mNodeSize);
							totalSize += request.mNodeSize;
						}

						boolean dataWarningShown = false;
						if (DataWarningDialogFragment.needsDataWarning(totalSize)) {
							for (Request request : mRequests) {
								mBusinessReporter.recordEventWithNodeId(
										METRICS_SOURCE_NAME, BusinessMetric.DownloadLargeFilePrompt, request.mNodeId);
							}
							mMetricsReporter.recordCount(
									METRICS_SOURCE_NAME, Metric.DOWNLOAD_LARGE_FILE_PROMPT, 1);

							dataWarningShown = true;
							final SimpleChoiceDialog dialog = new SimpleChoiceDialog(getActivity());
							dialog.mTitle = getString(R.string.download_data_warning_title);
							dialog.addChoice(getString(R.string.download_data_warning_download_on_wifi),
									false, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											// Set before the check so the queue task, created
											// later in startQueueDownloadsTask, downloads on Wi-Fi
											// only.
											mWiFiOnly = true;
											checkPermissionsAndStartQueueDownloadsTask();
											dialog.dismiss();
										}
									});
							dialog.addChoice(getString(R.string.download_data_warning_download_now),
									false, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											checkPermissionsAndStartQueueDownloadsTask();
											dialog.dismiss();
										}
									});
							dialog.addChoice(getString(R.string.download_data_warning_cancel),
									false, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											dialog.dismiss();
											mMetricsReporter.recordCount(
													METRICS_SOURCE_NAME, Metric.DOWNLOAD_LARGE_FILE_CANCELLED, 1);
											cancel();
										}
									});
							dialog.show();
						}

						// Without the warning, queuing starts at once; with it, only the choices
						// in that dialog go on.
						if (!dataWarningShown) {
							checkPermissionsAndStartQueueDownloadsTask();
						}
					}
				}
			};

	@Override
	public void onRequestPermissionsResult(
			int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The result is judged by the write-storage grant alone, whatever the request code.
		if (PermissionsUtil.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions, grantResults)) {
			mMetricsReporter.recordCount(
					METRICS_SOURCE_NAME, Metric.WRITE_EXTERNAL_STORAGE_PERMISSION_ACCEPTED, 1);
			startQueueDownloadsTask();
		} else {
			mMetricsReporter.recordCount(
					METRICS_SOURCE_NAME, Metric.WRITE_EXTERNAL_STORAGE_PERMISSION_DENIED, 1);
			cancel();
		}
	}

	final void checkPermissionsAndStartQueueDownloadsTask() {
		// If already granted, queuing starts at once; otherwise the answer arrives in
		// onRequestPermissionsResult.
		if (PermissionsUtil.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			startQueueDownloadsTask();
		} else {
			PermissionsUtil.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
					DOWNLOAD_WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
		}
	}

	private void startQueueDownloadsTask() {
		// Kept across a configuration change from here on, so the downloads are not queued a
		// second time.
		setRetainInstance(true);
		mQueueSystemDownloadTask = new QueueSystemDownloadTask(getActivity(), mRequests, mWiFiOnly);
		mQueueSystemDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		mQueueSystemDownloadTask.setListener(mQueueSystemDownloadListener);
	}

	private final ListenableTask.TaskListener<QueueSystemDownloadTask.Result> mQueueSystemDownloadListener =
			new ListenableTask.TaskListener<QueueSystemDownloadTask.Result>() {
				@Override
				public void onProgress(final float progress) {
				}

				@Override
				public void onResult(final QueueSystemDownloadTask.Result result) {
					// The listener is told which node ids were queued and which failed, if one is
					// set; the fragment dismisses either way.
					if (mListener.mHasValue) {
						mListener.get().onDownloadsEnqueued(result.mSuccessNodeIds, result.mFailedNodeIds);
					}

					dismiss();
				}
			};

	/**
	 * Ends the flow without queuing anything, by dismissing the fragment.
	 */
	final void cancel() {
		if (mListener.mHasValue) {
			mListener.get();
		}
		dismiss();
	}

	/**
	 * Passing null removes any listener.
	 */
	public final void setListener(@Nullable final Listener listener) {
		mListener = Optional.fromNullable(listener);
	}

	public interface Listener {
		void onDownloadsEnqueued(
				List<String> successNodeIds,
				List<String> failedNodeIds);
	}

	/**
	 * A node to download with its size, which is used for the size metric and the data-warning
	 * total.
	 */
	public static final class Request {
		public final String mNodeId;
		public final String mNodeName;
		public final long mNodeSize;

		public Request(String nodeId, String nodeName, long nodeSize) {
			this.mNodeId = nodeId;
			this.mNodeName = nodeName;
			this.mNodeSize = nodeSize;
		}
	}

	public static final class Response {
		public final String mNodeId;
		public Long mDownloadId;

		public Response(
				String nodeId,
				Long downloadId) {
			mNodeId = nodeId;
			mDownloadId = downloadId;
		}

		public boolean isRequestQueued() {
			// A download id above zero counts as queued and zero or below does not, while a null
			// id throws on unboxing.
			return mDownloadId > 0;
		}
	}
}
