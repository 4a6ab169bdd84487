/*
 * Shows a confirmation dialog for trashing one or more drive nodes, and once the user confirms,
 * submits one trash request per node to a fixed thread pool. Each worker tallies its outcome in
 * atomic counters and then calls the synchronized onDeleteItemFinished. The call that brings the
 * completion count to the number of items records metrics and, on the UI thread, shows any error
 * dialog, passes the trashed node ids to the listener and dismisses both dialogs. The progress
 * dialog's cancel button shuts down the pool and, on a separate thread, claims completion under
 * the same lock so that the listener is told exactly once even though cancelled tasks never
 * report. onCreate must run before onCreateDialog, and the item list must not be empty.
 */
package com.amazon.drive.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amazon.clouddrive.exceptions.NoRetryException;
import com.amazon.clouddrive.exceptions.RetryException;
import com.amazon.clouddrive.extended.model.MoveNodeToTrashExtendedRequest;
import com.amazon.clouddrive.extended.model.MoveNodeToTrashExtendedResponse;
import com.amazon.clouddrive.extended.model.deserializer.MoveNodeToTrashExtendedResponseDeserializer;
import com.amazon.clouddrive.internal.CloudDriveBodyOperation;
import com.amazon.clouddrive.internal.ExtendedOperationFactory;
import com.amazon.clouddrive.internal.RequestAssertUtils;
import com.amazon.clouddrive.internal.RequestPathGenerator;
import com.amazon.clouddrive.internal.SinglePartPostRequestWriter;
import com.amazon.clouddrive.model.serializer.MoveNodeToTrashRequestSerializer;
import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.dialogs.MaterialDialog;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.ui.NoNetworkDialogFragment;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.mixtape.persist.MixtapePersistClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link DialogFragment} that provides a dialog warning the user of the consequences of deleting a resource in the
 * CloudDrive, and allows the user to make a decision. This fragment performs the delete action. Calling Activities
 * should implement the provided {@link DeleteItemListener} to receive callbacks when the item(s) are successfully
 * deleted.
 */
public class DeleteItemFragment extends DialogFragment {
    static String TAG = DeleteItemFragment.class.getName();
    private static String DELETE_ITEMS_KEY = "DELETE_ITEMS";

    /**
     * Changed only while holding this fragment's lock, mostly in onDeleteItemFinished. The cancel
     * thread reads and sets it under the same lock to decide whether that method already finished up.
     */
    int mNodesFinished = 0;
    /**
     * Incremented by worker threads after a node's trash request and local save succeed; read for
     * the progress number and the final metrics.
     */
    AtomicInteger mSuccessfulDeletes = new AtomicInteger(0);
    /**
     * Nodes whose request threw RetryException (logged as 5xx).
     */
    AtomicInteger m5xxErrors = new AtomicInteger(0);
    /**
     * Nodes whose request threw NoRetryException (logged as 4xx).
     */
    AtomicInteger m4xxErrors = new AtomicInteger(0);
    /**
     * Nodes that failed with any other exception.
     */
    AtomicInteger genericErrors = new AtomicInteger(0);

    public interface DeleteItemListener {
        /**
         * Called when calling Activity successfully deletes the item. Item refers to all the folders, only the files, or
         * both the files and the folders to delete depending on what was selected by user.
         * 
         * @param deletedItems
         *            nodes removed from drive storage
         */
        void onItemsDeleted(ArrayList<String> deletedItems);

        void onDeleteActionStart();
    }

    private DeleteItemListener mListener;

    /**
     * Read from the fragment arguments in onCreate. Its size is the completion target for
     * mNodesFinished and decides which result branch is taken.
     */
    ArrayList<String> mDeleteItems;
    /**
     * The nodes whose trash request succeeded, added under this fragment's lock.
     */
    final ArrayList<String> mDeletedItems = new ArrayList<String>();
    private String mEventTag;
    ExecutorService mExecutor;
    MixtapePersistClient mCDSClient;
    ProgressButtonDialogFragment mProgressDialogFragment;
    private MetricsReporter mMetricsReporter;
    private BusinessMetricReporter mBusinessMetricReporter;

    /**
     * Wraps the single node id in a one-element list and delegates to the list overload.
     */
    public static DeleteItemFragment newInstance(String deleteItem, String eventTag) {
        ArrayList<String> deleteItems = new ArrayList<String>();
        deleteItems.add(deleteItem);
        return newInstance(deleteItems, eventTag);
    }

    /**
     * Items and event tag go into the arguments Bundle so they survive the fragment being
     * recreated.
     */
    public static DeleteItemFragment newInstance(ArrayList<String> deleteItems, String eventTag) {
        DeleteItemFragment instance = new DeleteItemFragment();
        Bundle args = new Bundle();
        args.putString("EVENT_TAG", eventTag);
        args.putStringArrayList(DELETE_ITEMS_KEY, deleteItems);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeleteItems = getArguments().getStringArrayList(DELETE_ITEMS_KEY);
        mEventTag = getArguments().getString("EVENT_TAG");
        ApplicationScope.getInstance();
        mCDSClient = ApplicationScope.getCloudDriveServiceClient();
        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        mBusinessMetricReporter = ApplicationScope.getBusinessMetricReporter();
        // Caps concurrency at the smaller of the item count and the CPU count, for example 10
        // items on 4 cores gives 4 threads and 2 items on 8 cores gives 2. An empty list would ask
        // for 0 threads, which newFixedThreadPool rejects with IllegalArgumentException.
        mExecutor = Executors.newFixedThreadPool(Math.min(mDeleteItems.size(), Runtime.getRuntime().availableProcessors()));
        // Counted when the fragment is created, before the user confirms, so dialogs that are then
        // cancelled are included.
        mMetricsReporter.recordCount(TAG, Metric.DELETE_INITIATED, 1);
        mProgressDialogFragment = ProgressButtonDialogFragment.newInstance(
                getString(R.string.delete_progress), mDeleteItems.size(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // shutdownNow to cancel delete in progress
                        mExecutor.shutdownNow();
                        // The wait of up to a minute runs off the UI thread so the cancel click
                        // does not block the interface.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // Waiting for 60 seconds after clicking cancel
                                    mExecutor.awaitTermination(1L, TimeUnit.MINUTES);
                                } catch (InterruptedException e) {
                                    mExecutor.shutdownNow();
                                    // Preserve interrupt state
                                    Thread.currentThread().interrupt();
                                    Log.e(TAG, Thread.currentThread().getName() + " is interrupted while waiting for termination after clicked on Cancel button.", e);
                                }
                                if (mExecutor.isTerminated()) {
                                    Log.i(TAG, "Executor service has been terminated");
                                } else {
                                    Log.e(TAG, "Executor service has not been terminated");
                                }
                                boolean notFinished;
                                final ArrayList<String> deleted;
                                synchronized (DeleteItemFragment.this) {
                                    // Setting the count to the item count makes any late
                                    // onDeleteItemFinished overshoot the target. For example, with
                                    // 5 items and 3 finished, the count becomes 5, a still-running
                                    // task then makes it 6, and its equality check fails, so
                                    // nothing is reported twice.
                                    notFinished = mNodesFinished != mDeleteItems.size();
                                    // Stops a late onDeleteItemFinished from reporting a second time.
                                    mNodesFinished = mDeleteItems.size();
                                    // Copied under the lock so the UI-thread listener gets a
                                    // snapshot that workers still adding to mDeletedItems cannot
                                    // change.
                                    deleted = new ArrayList<String>(mDeletedItems);
                                }
                                // Not every delete finished, so notify the listener and close the dialogs here.
                                if (notFinished) {
                                    // The listener is told and dialogs are dismissed on the UI thread.
                                    Activity activity = getActivity();
                                    // With no activity attached, the listener is not told and the
                                    // dialogs are not dismissed.
                                    if (activity != null) {
                                        activity.runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                updateListener(deleted);
                                                if (mProgressDialogFragment != null) {
                                                    mProgressDialogFragment.dismiss();
                                                }
                                                dismiss();
                                            }
                                        });
                                    }
                                }
                            }
                        }).start();
                    }
                });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getString(R.string.delete_message);
        // Only the first node's parent folder is checked; a non-null external drive id switches to
        // the external-drive warning text.
        if (ContentProviderUtil.getExternalDriveId(
                ContentProviderUtil.getParentFolderNodeId(mDeleteItems.get(0)).orElse(null)) != null) {
            message = getString(R.string.delete_message_external_drive);
        }
        return new MaterialDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(
                        mDeleteItems.size() > 1 ? R.string.delete_title_plural
                                : R.string.delete_title_singular).setMessage(message)
                .setPositiveButton(R.string.delete, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The delete goes ahead only when this call returns false; otherwise
                        // nothing is submitted and the confirm dialog stays open.
                        if (!NoNetworkDialogFragment.createAndShowIfNoNetwork(getActivity())) {
                            // Hidden rather than dismissed, so the fragment stays attached and
                            // later callbacks can still reach getActivity, the listener and
                            // dismiss().
                            getDialog().hide();
                            mProgressDialogFragment.show(getFragmentManager(), null);
                            if (mListener != null) {
                                mListener.onDeleteActionStart();
                            }
                            // Prevent the dialog from being cancelled while the delete request runs
                            setCancelable(false);
                            for (final String node : mDeleteItems) {
                                mExecutor.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        MoveNodeToTrashExtendedRequest request =  new MoveNodeToTrashExtendedRequest(node);
                                        // Sent as the recurse=true query parameter, so the node is
                                        // trashed together with anything beneath it.
                                        request.recurse = true;
                                        try {
                                            // Builds the trash call by hand: path "trash/<id>",
                                            // the request serialized as the body of a PUT, and the
                                            // response deserialized into a node.
                                            MixtapePersistClient client = mCDSClient;
                                            ExtendedOperationFactory operationFactory = client.mOperationFactory;
                                            RequestAssertUtils.assertNotNull(request, "The request cannot be null.");
                                            // A null or empty id fails here, before any network
                                            // call, and falls into the catches below.
                                            RequestAssertUtils.assertNotNullOrEmpty(request.id,
                                                    "The node id must be provided to move to trash.");
                                            RequestPathGenerator.RequestPath path = operationFactory.mRequestPathGenerator
                                                    .createMetaDataEndpointRequestPath("trash/" + request.id);
                                            path.addParameter("recurse", Boolean.toString(request.recurse));
                                            SinglePartPostRequestWriter writer = new SinglePartPostRequestWriter<>(request,
                                                    MoveNodeToTrashRequestSerializer.INSTANCE);
                                            MoveNodeToTrashExtendedResponse response = (MoveNodeToTrashExtendedResponse) new CloudDriveBodyOperation<>(
                                                    operationFactory, operationFactory.mClientConfiguration,
                                                    operationFactory.mAccountConfiguration,
                                                    operationFactory.mSourceInfoGenerator, writer,
                                                    MoveNodeToTrashExtendedResponseDeserializer.INSTANCE, path, "PUT",
                                                    "moveNodeToTrashExtended", operationFactory.mMetricListener,
                                                    request.getClass()).call();
                                            // Saves the returned node into the client's local
                                            // metadata store so the local data reflects the
                                            // trashed node.
                                            client.mLazyCloudMetadataStore.get().saveNodes(Collections.singletonList(response));
                                            // Incremented before the node is added to
                                            // mDeletedItems, so the progress number read later on
                                            // the UI thread may already include successes from
                                            // other workers.
                                            mSuccessfulDeletes.getAndIncrement();
                                            synchronized (DeleteItemFragment.this) {
                                                mDeletedItems.add(node);
                                            }
                                            // Detached fragments skip the progress update; the
                                            // outcome is still tallied.
                                            final Activity activity = getActivity();
                                            if (activity != null) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mProgressDialogFragment.updateProgressNumber(mSuccessfulDeletes.get());
                                                    }
                                                });
                                            }
                                        } catch (RetryException e) {
                                            Log.e(TAG, "5xx while deleting node", e);
                                            m5xxErrors.getAndIncrement();
                                        } catch (NoRetryException e) {
                                            Log.e(TAG, "4xx while deleting node", e);
                                            m4xxErrors.getAndIncrement();
                                        } catch (Exception e) {
                                            Log.e(TAG, "Other exception while deleting node", e);
                                            genericErrors.getAndIncrement();
                                        }
                                        // Runs after both success and failure, so the completion
                                        // count reaches the item count once every submitted task
                                        // has run.
                                        onDeleteItemFinished();
                                    }
                                });
                            }
                            // Lets queued tasks finish but accepts no new ones, which also lets
                            // the cancel thread's awaitTermination return once they are done.
                            mExecutor.shutdown();
                        }
                    }
                })
                .setNegativeButton(R.string.delete_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling here happens before any request is submitted; only the
                        // business event is recorded.
                        mBusinessMetricReporter.recordEvent(mEventTag, BusinessMetric.DeleteCancelled);
                        dismiss();
                    }
                }).create().mAlertDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Activities that do not implement the interface leave mListener null, so updateListener
        // does nothing for them.
        if (activity instanceof DeleteItemListener) {
            mListener = (DeleteItemListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late worker or cancel callbacks never call into a detached activity.
        mListener = null;
    }

    /**
     * Synchronized on the fragment, the same lock used by the cancel thread and the mDeletedItems
     * additions. Only the call that makes the count equal the item count reports. For example,
     * with 3 nodes where 2 succeed and 1 gets a 4xx, this records success count 2 and 4xx count 1,
     * then shows the partial-delete dialog.
     */
    synchronized final void onDeleteItemFinished() {
        mNodesFinished++;
        if (mNodesFinished == mDeleteItems.size()) {
            // Values are snapshotted into finals so the UI-thread runnable sees the counts as they
            // stood when the last node finished.
            final int successDeletes = mSuccessfulDeletes.get();
            final int errors5xx = m5xxErrors.get();
            final int errors4xx = m4xxErrors.get();
            final int errorsGeneric = genericErrors.get();

            mMetricsReporter.recordCountIfNonzero(TAG, Metric.DELETE_SUCCESS_COUNT, successDeletes);
            mMetricsReporter.recordCountIfNonzero(TAG, Metric.DELETE_FAIL_5XX_COUNT, errors5xx);
            mMetricsReporter.recordCountIfNonzero(TAG, Metric.DELETE_FAIL_4XX_COUNT, errors4xx);
            mMetricsReporter.recordCountIfNonzero(TAG, Metric.DELETE_FAIL_GENERIC_COUNT, errorsGeneric);
            mBusinessMetricReporter.recordCounter(mEventTag, BusinessMetric.DeletedItems, successDeletes);

            Activity activity = getActivity();
            // Metrics are still recorded when detached; only the dialogs, the listener and
            // dismissal are skipped.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // All succeeded leads to the success metric; failures equal to the item count
                    // lead to the failure dialog; anything in between, such as 2 of 3 succeeding,
                    // leads to the partial dialog.
                    if (successDeletes == mDeleteItems.size()) {
                        mMetricsReporter.recordCount(TAG, Metric.DELETE_SUCCESS, 1);
                    } else {
                        // none of the successes, all failures
                        if (errors5xx + errors4xx + errorsGeneric == mDeleteItems.size()) {
                            mMetricsReporter.recordCount(TAG, Metric.DELETE_FAILURE, 1);
                            ErrorDialogFragment.newInstance(R.string.delete_error_title, R.string.delete_error_message)
                                                               .show(getFragmentManager());
                        } else {
                            mMetricsReporter.recordCount(TAG, Metric.DELETE_PARTIAL_SUCCESS, 1);
                            ErrorDialogFragment.newInstance(R.string.partial_delete_title, R.string.partial_delete_message)
                                                               .show(getFragmentManager());
                        }
                    }
                    // The listener is told after partial or total failure too, with the nodes that
                    // went to the trash.
                    updateListener(mDeletedItems);
                    if (mProgressDialogFragment != null) {
                        mProgressDialogFragment.dismiss();
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * Null when no activity implementing the listener is attached; the list is then dropped.
     */
    final void updateListener(ArrayList<String> items) {
        if (null != mListener) {
            mListener.onItemsDeleted(items);
        }
    }
}
