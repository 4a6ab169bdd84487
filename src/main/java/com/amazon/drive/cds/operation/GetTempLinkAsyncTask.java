/*
 * Fetches a temporary download link for one node in the background. doInBackground delegates to
 * fetchTempLink, which checks connectivity and then sends a getNode request with tempLink set. The
 * outcome becomes a GetTempLinkResult that holds a status code and, only on success, the parsed
 * link.
 */
package com.amazon.drive.cds.operation;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.model.GetNodeRequest;
import com.amazon.clouddrive.model.GetNodeResponse;
import com.amazon.clouddrive.model.deserializer.GetNodeResponseDeserializer;
import com.amazon.drive.task.ListenableTask;
import com.amazon.drive.util.NetworkConnectivityUtil;
import com.amazon.mixtape.persist.MixtapePersistClient;

public class GetTempLinkAsyncTask extends ListenableTask {
    private static String TAG = GetTempLinkAsyncTask.class.toString();

    public enum StatusCode {
        SUCCESS, ERROR_NO_NETWORK, ERROR_CLOUD_DRIVE,
    }

    /**
     * tempUrl is non-null only when statusCode is SUCCESS; both failure paths pass null.
     */
    public final class GetTempLinkResult {
        public final StatusCode statusCode;
        public final Uri tempUrl;

        public GetTempLinkResult(StatusCode statusCode, Uri tempUrl) {
            this.statusCode = statusCode;
            this.tempUrl = tempUrl;
        }
    }

    private Context mContext;
    private MixtapePersistClient mCDSClient;
    private String mNodeId;

    public GetTempLinkAsyncTask(Context context, MixtapePersistClient CDSClient, String nodeId) {
        this.mContext = context;
        this.mCDSClient = CDSClient;
        this.mNodeId = nodeId;
    }

    // Wrapper of CDS getNode call
    private GetTempLinkResult fetchTempLink() {
        // No request is attempted while offline, so an offline device never reaches the service
        // call.
        if (!NetworkConnectivityUtil.isConnected(mContext)) {
            Log.i(TAG, "Failed to download node due to no network");
            return new GetTempLinkResult(StatusCode.ERROR_NO_NETWORK, null);
        }

        final GetNodeRequest nodeRequest = new GetNodeRequest(mNodeId);
        // Asks the service to include a temporary link in the node response; that is the
        // response.tempLink field parsed below.
        nodeRequest.tempLink = true;

        try {
            // Runs synchronously on the calling background thread and blocks until the getNode
            // call returns or throws.
            final GetNodeResponse response = (GetNodeResponse) mCDSClient.mOperationFactory
                    .newGetNodeOperation(nodeRequest, GetNodeResponseDeserializer.INSTANCE).call();
            final Uri tempLinkUri = Uri.parse(response.tempLink);
            return new GetTempLinkResult(StatusCode.SUCCESS, tempLinkUri);
        } catch (CloudDriveException e) {
            Log.i(TAG, "#doInBackground CDS getNode exception", e);
            return new GetTempLinkResult(StatusCode.ERROR_CLOUD_DRIVE, null);
        } catch (InterruptedException e) {
            Log.i(TAG, "#doInBackground CDS getNode exception", e);
            return new GetTempLinkResult(StatusCode.ERROR_CLOUD_DRIVE, null);
        }

    }

    @Override
    public Object doInBackground(Object[] args) {
        // The args are ignored; the node id comes from the constructor, and the Object returned is
        // always a GetTempLinkResult.
        return fetchTempLink();
    }
}
