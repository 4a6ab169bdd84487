package com.amazon.drive.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amazon.clouddrive.exceptions.NoRetryException;
import com.amazon.clouddrive.exceptions.RetryException;
import com.amazon.clouddrive.extended.model.MoveChildExtendedResponse;
import com.amazon.clouddrive.extended.model.deserializer.MoveChildExtendedResponseDeserializer;
import com.amazon.clouddrive.internal.CloudDriveBodyOperation;
import com.amazon.clouddrive.internal.OperationFactory;
import com.amazon.clouddrive.internal.RequestAssertUtils;
import com.amazon.clouddrive.internal.RequestPathGenerator;
import com.amazon.clouddrive.internal.SinglePartPostRequestWriter;
import com.amazon.clouddrive.model.MoveChildRequest;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;
import com.amazon.clouddrive.model.serializer.MoveChildRequestSerializer;
import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.dialogs.MaterialDialog;
import com.amazon.drive.fragment.ProgressButtonDialogFragment;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.service.BusinessMetricsHelperService;
import com.amazon.drive.task.ListenableTask;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.mixtape.persist.MixtapePersistClient;
import com.amazon.mixtape.persist.NodeExtractors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Dialog Activity to browse through folder structure and choose where to move files and folders.
 * Once the user clicks on "Move" button, the files and folders specified in the input will get moved to
 * the current folder. If the move is triggered from the view folder screen to move an item from one folder to a
 * different one, the parent-id of the folder being viewed will be set as the original folder of items being moved so
 * that items belonging to the same folder being viewed can be filtered out to avoid unnecessary api calls. Otherwise,
 * it queries the content provider to find the parent id of the given items.
 */
public class MoveDialogActivity extends FoldersDialogActivity {
    static final String METRIC_TAG = MoveDialogActivity.class.getSimpleName();
    static final String TAG = MoveDialogActivity.class.toString();
    /**
     * Set in startAction() and cleared once every item has reported. While set, back presses are
     * ignored and cancelMove() shuts the executor down at once.
     */
    private boolean mIsExecutingMove;
    /**
     * Set once finishMove() has returned the result, so the move is finalized only once.
     */
    private boolean mHasFinishedMove;
    /**
     * Stores the parent node id of the nodes to be moved
     */
    String mOriginalParentId;
    /**
     * A progress dialog to indicate the user when the move operation is being performed
     */
    ProgressButtonDialogFragment mProgressDialogFragment;
    /**
     * A list of node ids that get moved
     */
    ArrayList<String> mTargetNodeIds;
    /**
     * An executor to perform the move operations on background threads
     */
    private ExecutorService mExecutor;
    /**
     * Holds the list of target node Ids that were successfully moved
     */
    private ArrayList<String> mSuccessfulTargetNodeIds;
    /**
     * Holds the list of target node Ids that could NOT be successfully moved
     */
    private ArrayList<String> mErrorTargetNodeIds;
    /**
     * A metric reporter to capture the metrics
     */
    MetricsReporter mMetricsReporter;

    /**
     * For internal usage. The key of string list of targetNodeIds in Intent
     */
    private static final String TARGET_NODE_IDS_KEY = "TARGET_NODE_IDS_KEY";
    /**
     * For internal usage. The key of the ParentId for the nodes that we are trying to move
     */
    private static final String PARENT_NODE_ID = "PARENT_NODE_ID";

    /**
     * The key of the nodeId of the folder the items were finally moved to
     */
    public static final String RESULT_NEW_FOLDER_ID = "RESULT_NEW_FOLDER_ID";
    /**
     * The key of the name of the folder the items were finally moved to
     */
    public static final String RESULT_NEW_FOLDER_NAME = "RESULT_NEW_FOLDER_NAME";
    /**
     * The key of a list of nodeIds that were moved successfully
     */
    public static final String RESULT_SUCCESS_TARGET_NODE_IDS = "RESULT_SUCCESS_TARGET_NODE_IDS";
    /**
     * The key of a list of nodeIds that were not moved successfully
     */
    public static final String RESULT_ERROR_TARGET_NODE_IDS = "RESULT_ERROR_TARGET_NODE_IDS";

    /**
     * Gets the intent to start MoveDialogActivity.
     *
     * @param context          The context app is running in
     * @param targetNodeIds    The nodeIds of the nodes (Folder or file) to be moved
     * @return The intent of this activity
     */
    public static Intent newIntent(Context context, ArrayList<String> targetNodeIds) {
        // A null parent id makes startAction() look up each item's parent in the content provider.
        return newIntent(context, targetNodeIds, null);
    }

    /**
     * Gets the intent to start MoveDialogActivity.
     *
     * @param context          The context app is running in
     * @param targetNodeId     The nodeId of the node (Folder or file) to be moved
     * @return The intent of this activity
     */
    public static Intent newIntent(Context context, String targetNodeId) {
        ArrayList<String> targetNodeIds = new ArrayList<>();
        targetNodeIds.add(targetNodeId);
        return newIntent(context, targetNodeIds, null);
    }

    /**
     * Gets the intent to start MoveDialogActivity. One can attach an origin folder id with the extra.
     *
     * @param context          The context app is running in
     * @param targetNodeIds    The nodeIds of the nodes (Folder or file) to be moved
     * @param parentNodeId     The optional parentId of the folder the items are being moved from.
     * @return The intent of this activity
     */
    public static Intent newIntent(Context context, ArrayList<String> targetNodeIds, String parentNodeId) {
        Intent intent = new Intent(context, MoveDialogActivity.class);
        // A null parent id is stored as is and reads back as null in onCreate().
        intent.putExtra(PARENT_NODE_ID, parentNodeId);
        intent.putStringArrayListExtra(TARGET_NODE_IDS_KEY, targetNodeIds);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras below must be in the bundle that super.onCreate() receives, so an absent
        // bundle is replaced with a fresh one.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        mTargetNodeIds = getIntent().getStringArrayListExtra(TARGET_NODE_IDS_KEY);
        // An empty list is rejected here. It would also make the pool size below zero, which
        // newFixedThreadPool refuses.
        if (mTargetNodeIds == null || mTargetNodeIds.size() == 0) {
            throw new IllegalArgumentException("List of target nodes should be greater than 0");
        }
        // The items being moved are passed on as disabled nodes.
        savedInstanceState.putStringArrayList("DISABLED_NODES", mTargetNodeIds);

        int nodesSize = mTargetNodeIds.size();
        // One item uses the single subtitle. Three items format the multiple subtitle with 3.
        savedInstanceState.putString("SUBTITLE", (nodesSize == 1) ? getString(R.string.move_dialog_subtitle_single)
                : String.format(getString(R.string.move_dialog_subtitle_multiple), nodesSize));

        super.onCreate(savedInstanceState);

        mOriginalParentId = getIntent().getStringExtra(PARENT_NODE_ID);
        mSuccessfulTargetNodeIds = new ArrayList<>();
        mErrorTargetNodeIds = new ArrayList<>();
        // One thread per item, capped at the processor count: 2 items on 8 cores give 2 threads,
        // and 20 items on 4 cores give 4. The parent lookup in startAction() also runs on this
        // pool.
        mExecutor = Executors.newFixedThreadPool(Math.min(mTargetNodeIds.size(), Runtime.getRuntime()
                .availableProcessors()));

        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        // The progress maximum is the number of items, and its cancel button calls cancelMove().
        mProgressDialogFragment = ProgressButtonDialogFragment
                .newInstance(getString(R.string.move_dialog_preparing), mTargetNodeIds.size(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelMove();
                    }
                });
    }

    @Override
    public void onDestroy() {
        // shutdown() lets submitted moves run to completion but accepts no new tasks.
        super.onDestroy();

        // Ensure an Executor service is terminated when the activity is killed
        mExecutor.shutdown();
    }

    @Override
    public void onBackPressed() {
        // Once move process operation is started, disable back button
        if (!mIsExecutingMove) {
            cancelAction();
        }
    }

    /**
     * Specifies whether the move operation has completed or not.
     *
     * @return True if move operation has completed, otherwise false.
     */
    private boolean hasCompletedMove() {
        // Complete once every item has reported exactly once, e.g. 5 items with 3 successes and 2
        // errors. An item reported twice or never breaks this count.
        return mTargetNodeIds.size() == mSuccessfulTargetNodeIds.size() + mErrorTargetNodeIds.size();
    }

    /**
     * Invoked when the move is failed
     */
    public final synchronized void onMoveError(String fileNodeId) {
        // Called from worker threads. Synchronized so the lists are not changed concurrently and
        // only the call that completes the count runs finishMove(), on that worker thread.
        mErrorTargetNodeIds.add(fileNodeId);
        if (hasCompletedMove()) {
            mIsExecutingMove = false;
            finishMove();
        }
    }

    /**
     * Invoked when the move is successful.
     */
    public final synchronized void onMoveSuccess(String fileNodeId) {
        // Same locking as onMoveError(). Only successes advance the progress number.
        mSuccessfulTargetNodeIds.add(fileNodeId);
        // The caller is a worker thread, so the view update is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialogFragment.updateProgressNumber(mSuccessfulTargetNodeIds.size());
            }
        });
        if (hasCompletedMove()) {
            mIsExecutingMove = false;
            finishMove();
        }
    }

    /**
     * After the completion of getting parentIds for all the nodes that should get moved to current folder
     * Based on the parent-ids get the corresponding local or external drive ids, if the items that are being
     * moved are from external drive, then show a dialog for confirmation
     * before performing the move operation, if not perform the operation immediately.
     *
     * @param parentIdToChildNodeIdMap The map from parentId to the list of child nodeIds for all the items that users selected.
     */
    final void doMove(Map<String, List<String>> parentIdToChildNodeIdMap) {
        String curParentId;
        // A null current folder means the root. Its lookup can throw NoSuchElementException, which
        // is caught below and fails every item.
        try {
            // The parent id of the folder that move is happening to
            curParentId = mCurrentParentId != null ? mCurrentParentId :
                    ContentProviderUtil.getRootNodeID(getContentResolver());
            // Items that already are in the destination folder need no api calls
            if (mOriginalParentId != null && curParentId.equals(mOriginalParentId)) {
                // Each item reports success, and the last report finishes the move.
                for (String nodeId : mTargetNodeIds) {
                    onMoveSuccess(nodeId);
                }
                return;
            }
            // Destination external drive Id
            String curDriveId = ContentProviderUtil.getExternalDriveId(curParentId);
            final String curParentIdFinal = curParentId;

            // Only the first source parent on an external drive other than the destination's opens
            // the confirmation. The method then returns and nothing moves until the user answers.
            // A source with no external drive id never asks.
            for (String childParentId : parentIdToChildNodeIdMap.keySet()) {
                String driveId = ContentProviderUtil.getExternalDriveId(childParentId);
                // Source external drive Id
                if (driveId != null && !driveId.equals(curDriveId)) {
                    final Map<String, List<String>> parentIdToChildNodeIdMapFinal = parentIdToChildNodeIdMap;
                    int nodesSize = mTargetNodeIds.size();
                    Dialog dialog = new MaterialDialog.Builder(this).setCancelable(true)
                            .setTitle(getResources()
                            .getQuantityString(R.plurals.move_dialog_external_title, nodesSize))
                            .setMessage(getResources().getQuantityString(R.plurals.move_dialog_external_body, nodesSize))
                            .setNegativeButton(R.string.move_dialog_cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelAction();
                                }
                            })
                            .setPositiveButton(R.string.move_dialog_move, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The progress dialog was dismissed before this dialog was
                                    // shown, so it is shown again before the moves start.
                                    mProgressDialogFragment.show(getFragmentManager(), null);
                                    executeMoveForAllNodes(curParentIdFinal, parentIdToChildNodeIdMapFinal);
                                }
                            }).create().mAlertDialog;

                    // Dismissing the confirmation dialog, which is cancelable, cancels the whole
                    // move.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancelAction();
                        }
                    });

                    // Hidden so the confirmation dialog is shown alone.
                    mProgressDialogFragment.dismiss();
                    dialog.show();
                    return;
                }
            }
            executeMoveForAllNodes(curParentId, parentIdToChildNodeIdMap);
        } catch (NoSuchElementException nse) {
            // Every item is recorded as failed and the move is finished directly, without going
            // through the completion count.
            Log.e(TAG, "Could not find root node when required for move", nse);
            mErrorTargetNodeIds.addAll(mTargetNodeIds);
            finishMove();
        }
    }

    /**
     * A helper method to start move operations for all selected nodes.
     *
     * @param curFolderNodeId the current folder nodeId.
     * @param parentIdToChildNodeIdMap the map from parentId to the list of childId for all the selected node.
     */
    protected final void executeMoveForAllNodes(final String curFolderNodeId,
            final Map<String, List<String>> parentIdToChildNodeIdMap) {
        // One MoveTask per child. Tasks run in parallel up to the pool size, and each reports
        // through onMoveSuccess() or onMoveError().
        for (String currentParentId : parentIdToChildNodeIdMap.keySet()) {
            List<String> childIds = parentIdToChildNodeIdMap.get(currentParentId);
            for (String childId : childIds) {
                MoveTask moveTask = new MoveTask(currentParentId, curFolderNodeId, childId);
                mExecutor.submit(moveTask);
            }
        }
    }

    /**
     * User can still cancel move. Upon cancel, we terminate all the threads and finish the move.
     */
    public final void cancelMove() {
        // Only shut down the executor while the move is executing
        if (mIsExecutingMove) {
            // shutdownNow() interrupts running moves and drops queued ones. Dropped moves never
            // report, so completion cannot come from hasCompletedMove() and finishMove() is called
            // here instead.
            mExecutor.shutdownNow();
        }

        if (mExecutor.isTerminated()) {
            finishMove();
        } else {
            // The wait runs on a separate thread so the UI thread is not blocked. After up to one
            // minute finishMove() runs, whether or not the executor terminated.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mExecutor.awaitTermination(1, TimeUnit.MINUTES);
                    } catch (InterruptedException e) {
                        // The wait was interrupted: force the shutdown again and restore the
                        // interrupt flag before finishing.
                        mExecutor.shutdownNow();
                        Thread.currentThread().interrupt();
                        Log.e(TAG, Thread.currentThread().getName()
                                + " is interrupted while waiting for termination after clicked on Cancel button.", e);
                    }

                    if (mExecutor.isTerminated()) {
                        Log.i(TAG, "Executor service has been terminated");
                    } else {
                        Log.e(TAG, "Executor service has not been terminated");
                    }
                    finishMove();
                }
            }).start();
        }
    }

    @Override
    protected final void startAction() {
        // Set first so back presses are ignored from the moment the move starts.
        mIsExecutingMove = true;
        mDialogLayout.setVisibility(View.INVISIBLE);
        mProgressDialogFragment.show(getFragmentManager(), null);
        // Fetch the parentId for all the items selected from content provider
        if (mOriginalParentId == null) {
            // The lookup runs on mExecutor, taking one of its threads, and hands its map to
            // doMove().
            ListenableTask<Map<String, List<String>>> getParentIdTask
                    = new ListenableTask<Map<String, List<String>>>() {
                @Override
                protected Map<String, List<String>> doInBackground(Void[] params) {
                    return ContentProviderUtil.getParentToChildNodeIdMap(mTargetNodeIds.toArray(new String[mTargetNodeIds.size()]));
                }
            };
            getParentIdTask.setListener(new ListenableTask.TaskListener<Map<String, List<String>>>() {
                @Override
                public void onResult(Map<String, List<String>> result) {
                    Map<String, List<String>> parentIdToChildNodeIdMap = result;
                    doMove(parentIdToChildNodeIdMap);
                }

                @Override
                public void onProgress(float progress) {

                }
            });
            getParentIdTask.executeOnExecutor(mExecutor);
        } else {
            // The original parent is known, so all items are mapped to it without querying the content provider
            Map<String, List<String>> parentIdToChildNodeIdMapping = new HashMap<String, List<String>>();
            // Every item is keyed under the known parent, and the map shares the mTargetNodeIds
            // list.
            parentIdToChildNodeIdMapping.put(mOriginalParentId, mTargetNodeIds);
            doMove(parentIdToChildNodeIdMapping);
        }
    }

    /**
     * A helper method to finalize our move. Logs business metrics, records success and failure counts
     * and returns the result to the caller.
     */
    protected final synchronized void finishMove() {
        if (mHasFinishedMove) {
            return;
        }
        mHasFinishedMove = true;
        // Any failure, even with partial success, logs MoveFailed. For example, 4 items with 1
        // failure log MoveFailed and record counts of 3 and 1.
        if (mErrorTargetNodeIds.size() != 0) {
            logBusinessMetrics(BusinessMetric.MoveFailed);
        } else {
            logBusinessMetrics(BusinessMetric.Moved);
        }

        mMetricsReporter.recordCount(METRIC_TAG, Metric.MOVE_SUCCESSFUL, mSuccessfulTargetNodeIds.size());
        mMetricsReporter.recordCount(METRIC_TAG, Metric.MOVE_FAILED, mErrorTargetNodeIds.size());

        Intent data = new Intent();
        data.putStringArrayListExtra(RESULT_ERROR_TARGET_NODE_IDS, mErrorTargetNodeIds);
        data.putStringArrayListExtra(RESULT_SUCCESS_TARGET_NODE_IDS, mSuccessfulTargetNodeIds);
        // mCurrentParentId is passed as is, so it stays null when doMove() fell back to the root.
        data.putExtra(RESULT_NEW_FOLDER_ID, mCurrentParentId);
        data.putExtra(RESULT_NEW_FOLDER_NAME, mCurrentParentName);

        // RESULT_OK is set even when items failed. Callers read the two id lists to tell outcomes
        // apart.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected final void cancelAction() {
        // All items are counted as cancelled.
        mMetricsReporter.recordCount(METRIC_TAG, Metric.MOVE_CANCELLED, mTargetNodeIds.size());
        logBusinessMetrics(BusinessMetric.MoveCanceled);
        super.cancelAction();
    }

    /**
     * A task to move file/folder from one parent to another
     */
    public final class MoveTask implements Runnable {
        /**
         * Each task reports its item once, through onMoveSuccess() or onMoveError(), unless
         * shutdownNow() drops it first.
         */
        private final String mOriginalParentId;
        private final String mNewParentId;
        private final String mTargetNodeId;

        /**
         * @param originalParentId
         *            The parent id of the child node before move
         * @param newParentId
         *            The target parent id to move the child nodes to
         * @param targetNodeId
         *            The child node to be moved
         */
        MoveTask(String originalParentId, String newParentId, String targetNodeId) {
            mOriginalParentId = originalParentId;
            mNewParentId = newParentId;
            mTargetNodeId = targetNodeId;
        }

        @Override
        public final void run() {
            // Comparing with equals() requires a non-null original parent.
            if (mOriginalParentId.equals(mNewParentId)) {
                // Shortcut: We do not really need to move to the same parent, just return success=true
                onMoveSuccess(mTargetNodeId);
            } else {
                try {
                    MoveChildRequest moveRequest = new MoveChildRequest();
                    moveRequest.childId = mTargetNodeId;
                    moveRequest.fromParentId = mOriginalParentId;
                    moveRequest.toParentId = mNewParentId;

                    MixtapePersistClient cdsClient = mCDSClient;
                    OperationFactory operationFactory = cdsClient.mOperationFactory;
                    JsonDeserializer deserializer = MoveChildExtendedResponseDeserializer.INSTANCE;
                    // The ids are checked to be non-empty before any request is built.
                    RequestAssertUtils.assertNotNull(moveRequest, "The request cannot be null.");
                    RequestAssertUtils.assertNotNullOrEmpty(moveRequest.childId,
                            "The child node id must be provided to move.");
                    RequestAssertUtils.assertNotNullOrEmpty(moveRequest.fromParentId,
                            "The from parent node id must be provided to move.");
                    RequestAssertUtils.assertNotNullOrEmpty(moveRequest.toParentId,
                            "The to parent node id must be provided to move.");
                    SinglePartPostRequestWriter writer = new SinglePartPostRequestWriter<>(moveRequest,
                            MoveChildRequestSerializer.INSTANCE);
                    // The move is a POST to the destination's children, e.g. toParentId "abc"
                    // gives "nodes/abc/children".
                    String endpoint = "nodes/" + moveRequest.toParentId + "/children";
                    RequestPathGenerator.RequestPath requestPath =
                            operationFactory.mRequestPathGenerator.createMetaDataEndpointRequestPath(endpoint);
                    MoveChildExtendedResponse response = (MoveChildExtendedResponse) new CloudDriveBodyOperation<>(
                            operationFactory, operationFactory.mClientConfiguration,
                            operationFactory.mAccountConfiguration, operationFactory.mSourceInfoGenerator, writer,
                            deserializer, requestPath, "POST", "moveChild", operationFactory.mMetricListener,
                            moveRequest.getClass()).call();
                    // Persist the moved nodes in the local metadata store
                    cdsClient.mLazyCloudMetadataStore.get()
                            .saveNodes(NodeExtractors.NODE_RESPONSE_EXTRACTOR.getNodes(response));
                    onMoveSuccess(mTargetNodeId);
                } catch (NoRetryException e) { // All 4xx
                    Log.e(TAG, "4xx Error happened during execution of a move on :" + mTargetNodeId
                            + " from:" + mOriginalParentId + " to:" + mNewParentId, e);
                    mMetricsReporter.recordCount(METRIC_TAG, Metric.MOVE_FAIL_400, 1);
                    onMoveError(mTargetNodeId);
                } catch (RetryException e) { // All 5xx
                    Log.e(TAG, "5xx Error happened during execution of a move on :" + mTargetNodeId
                            + " from:" + mOriginalParentId + " to:" + mNewParentId, e);
                    mMetricsReporter.recordCount(METRIC_TAG, Metric.MOVE_FAIL_500, 1);
                    onMoveError(mTargetNodeId);
                } catch (Exception e) {
                    Log.e(TAG, "Error happened during execution of a move on :" + mTargetNodeId
                            + " from:" + mOriginalParentId + " to:" + mNewParentId, e);
                    mMetricsReporter.recordCount(METRIC_TAG, Metric.MOVE_CREATE_FAIL_GENERIC, 1);
                    onMoveError(mTargetNodeId);
                }
            }
        }
    }

    /**
     * The business metric covers every item, whatever its outcome.
     */
    private void logBusinessMetrics(BusinessMetric metric) {
        Intent intent = BusinessMetricsHelperService.newFileFolderIntent(this, mTargetNodeIds, metric, "Move");
        startService(intent);
    }
}
