/*
 * Extends the base client interface with node, quota, change-list and upload calls. Each call
 * takes a request model and answers with a response model or an extended node.
 * AmazonCloudDriveExtendedClient implements every call by building an operation and running it on
 * the calling thread, so each method blocks until its exchange with the service ends.
 */
package com.amazon.clouddrive.extended;

import com.amazon.clouddrive.AmazonCloudDrive;
import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.extended.model.ChangesExtendedResponse;
import com.amazon.clouddrive.extended.model.CreateNodeExtendedResponse;
import com.amazon.clouddrive.extended.model.ListNodesExtendedResponse;
import com.amazon.clouddrive.extended.model.NodeExtended;
import com.amazon.clouddrive.handlers.ProgressListener;
import com.amazon.clouddrive.model.ChangesRequest;
import com.amazon.clouddrive.model.CreateNodeRequest;
import com.amazon.clouddrive.model.GetAccountQuotaRequest;
import com.amazon.clouddrive.model.GetAccountQuotaResponse;
import com.amazon.clouddrive.model.GetNodeRequest;
import com.amazon.clouddrive.model.GetUploadFileProgressRequest;
import com.amazon.clouddrive.model.GetUploadFileProgressResponse;
import com.amazon.clouddrive.model.ListNodesRequest;
import com.amazon.clouddrive.model.ResumeUploadFileRequest;
import com.amazon.clouddrive.model.UploadFileRequest;

/**
 * The storage service's calls that answer with extended nodes, and the upload calls.
 */
public interface AmazonCloudDriveExtended extends AmazonCloudDrive {

    CreateNodeExtendedResponse createNodeExtended(CreateNodeRequest request)
            throws CloudDriveException, InterruptedException;

    ListNodesExtendedResponse listNodesExtended(ListNodesRequest request)
            throws CloudDriveException, InterruptedException;

    NodeExtended getNodeExtended(GetNodeRequest request) throws CloudDriveException, InterruptedException;

    GetAccountQuotaResponse getAccountQuota(GetAccountQuotaRequest request)
            throws CloudDriveException, InterruptedException;

    /**
     * The listener goes to the operation together with the request, and the finished upload comes
     * back as an extended node.
     */
    NodeExtended uploadFileExtended(UploadFileRequest request, ProgressListener progressListener)
            throws CloudDriveException, InterruptedException;

    /**
     * The client skips the request's stream forward to its offset before sending, so the stream
     * must begin at the file's first byte. Nothing is returned on success.
     */
    void resumeUploadFile(ResumeUploadFileRequest request, ProgressListener progressListener)
            throws CloudDriveException, InterruptedException;

    GetUploadFileProgressResponse getUploadFileProgress(GetUploadFileProgressRequest request)
            throws CloudDriveException, InterruptedException;

    ChangesExtendedResponse getChanges(ChangesRequest request) throws CloudDriveException, InterruptedException;
}
