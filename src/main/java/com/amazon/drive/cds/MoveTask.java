/*
 * Moves a cloud node from one parent folder to another: it fetches the node, replaces the original
 * parent with the new one in its parent list, and writes the list back with a persisting update.
 * It runs synchronously on the thread that executes it and reports the result through the
 * listener, passing the target node id. Any exception along the way is logged and turned into an
 * error callback.
 */
package com.amazon.drive.cds;

import android.util.Log;

import com.amazon.clouddrive.service.model.GetNodeRequest;
import com.amazon.clouddrive.service.model.NodeInfoResponse;
import com.amazon.clouddrive.service.model.UpdateNodeRequest;
import com.amazon.mixtape.service.MixtapeCloudDriveServiceClient;

import java.util.List;

public class MoveTask implements Runnable {

    public interface Listener {
        public void onMoveSuccess(String nodeId);
        public void onMoveError(String nodeId);
    }

    private final String mOriginalParentId, mNewParentId, mTargetNodeId;
    private final Listener mListener;
    private final MixtapeCloudDriveServiceClient mCDSClient;

    private static final String TAG = MoveTask.class.toString();

    public MoveTask(final String originalParentId,
                    final String newParentId,
                    final String targetNodeId,
                    final Listener listener,
                    final MixtapeCloudDriveServiceClient cdsClient) {
        mOriginalParentId = originalParentId;
        mNewParentId = newParentId;
        mTargetNodeId = targetNodeId;
        mListener = listener;
        mCDSClient = cdsClient;
    }

    @Override
    public void run() {
        try {
            // get the current parents of the node to modify them
            final GetNodeRequest getNodeRequest = new GetNodeRequest();
            getNodeRequest.setId(mTargetNodeId);
            final NodeInfoResponse getNodeResponse = (NodeInfoResponse) mCDSClient.getNode(getNodeRequest).call();

            final List<String> parents = getNodeResponse.getParents(); // this list is mutable
            // Other parents are kept, so a node filed under several folders loses only the
            // original one; for parents [A, B], original A and new C, the list becomes [B, C]. If
            // the original parent is absent, remove does nothing, and add does not check whether
            // the new parent is already listed.
            parents.remove(mOriginalParentId);
            parents.add(mNewParentId);

            final UpdateNodeRequest updateNodeRequest = new UpdateNodeRequest();
            updateNodeRequest.setId(mTargetNodeId);
            updateNodeRequest.setParents(parents);

            // perform move to selected destination
            mCDSClient.updateNodePersist(updateNodeRequest).call();

            // move done, notify listener
            mListener.onMoveSuccess(mTargetNodeId);
        } catch (Exception e) {
            // Catches every exception, including a failed network call or a response that is not a
            // NodeInfoResponse, and reports them all the same way.
            Log.e(TAG, "Error happened during execution of a move on :" + mTargetNodeId
                    + " from:" + mOriginalParentId + " to:" + mNewParentId, e);
            mListener.onMoveError(mTargetNodeId);
        }
    }
}
