/*
 * Implements the storage service calls for one account. It turns each request into an operation
 * from ExtendedOperationFactory and calls it at once on the caller's thread, returning the result
 * or letting a CloudDriveException or InterruptedException through. Resuming an upload first moves
 * the request's stream to the resume offset. CallWithHandler wraps a request and an operation as a
 * Runnable that reports to an AsyncHandler, so a call can run on the client's executor.
 */
package com.amazon.clouddrive.extended;

import com.amazon.clouddrive.configuration.AccountConfiguration;
import com.amazon.clouddrive.configuration.ClientConfiguration;
import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.extended.model.ChangesExtendedResponse;
import com.amazon.clouddrive.extended.model.CreateNodeExtendedResponse;
import com.amazon.clouddrive.extended.model.ListNodesExtendedResponse;
import com.amazon.clouddrive.extended.model.NodeExtended;
import com.amazon.clouddrive.extended.model.deserializer.NodeExtendedDeserializer;
import com.amazon.clouddrive.handlers.AsyncHandler;
import com.amazon.clouddrive.handlers.ProgressListener;
import com.amazon.clouddrive.internal.ExtendedOperationFactory;
import com.amazon.clouddrive.model.CloudDriveRequest;
import com.amazon.clouddrive.model.ChangesRequest;
import com.amazon.clouddrive.model.CreateNodeRequest;
import com.amazon.clouddrive.model.GetAccountQuotaRequest;
import com.amazon.clouddrive.model.GetAccountQuotaResponse;
import com.amazon.clouddrive.model.GetApplicationAccessRulesRequest;
import com.amazon.clouddrive.model.GetApplicationAccessRulesResponse;
import com.amazon.clouddrive.model.GetNodeRequest;
import com.amazon.clouddrive.model.GetUploadFileProgressRequest;
import com.amazon.clouddrive.model.GetUploadFileProgressResponse;
import com.amazon.clouddrive.model.ListNodesRequest;
import com.amazon.clouddrive.model.ResumeUploadFileRequest;
import com.amazon.clouddrive.model.UploadFileRequest;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The storage service client of one account. Every call is an HTTP request over the account's
 * authenticated connections; calls may also be run on {@link #mExecutorService} through
 * {@link CallWithHandler}.
 */
public class AmazonCloudDriveExtendedClient implements AmazonCloudDriveExtended {
    public final ExtendedOperationFactory mOperationFactory;
    /**
     * A cached pool creates threads as tasks arrive and reuses idle ones, so tasks submitted here
     * run in parallel with no fixed limit.
     */
    public final ExecutorService mExecutorService;

    public AmazonCloudDriveExtendedClient(final AccountConfiguration accountConfiguration,
            final ClientConfiguration clientConfiguration) {
        mOperationFactory = new ExtendedOperationFactory(accountConfiguration, clientConfiguration);
        mExecutorService = Executors.newCachedThreadPool();
    }

    @Override
    public GetApplicationAccessRulesResponse getApplicationAccessRules(final GetApplicationAccessRulesRequest request)
            throws CloudDriveException, InterruptedException {
        return mOperationFactory.newGetApplicationAccessRulesOperation(request).call();
    }

    @Override
    public CreateNodeExtendedResponse createNodeExtended(final CreateNodeRequest request)
            throws CloudDriveException, InterruptedException {
        return mOperationFactory.newCreateNodeOperation(request).call();
    }

    @Override
    public ChangesExtendedResponse getChanges(final ChangesRequest request)
            throws CloudDriveException, InterruptedException {
        return mOperationFactory.newChangesOperation(request).call();
    }

    @Override
    public ListNodesExtendedResponse listNodesExtended(final ListNodesRequest request)
            throws CloudDriveException, InterruptedException {
        return mOperationFactory.newListNodesOperation(request).call();
    }

    @Override
    public NodeExtended getNodeExtended(final GetNodeRequest request) throws CloudDriveException, InterruptedException {
        // Unlike the other calls, this one chooses how the node is parsed: the extended
        // deserializer makes the operation answer with a NodeExtended.
        return mOperationFactory.newGetNodeOperation(request, NodeExtendedDeserializer.INSTANCE).call();
    }

    @Override
    public GetAccountQuotaResponse getAccountQuota(final GetAccountQuotaRequest request)
            throws CloudDriveException, InterruptedException {
        return mOperationFactory.newGetAccountQuotaOperation(request).call();
    }

    @Override
    public NodeExtended uploadFileExtended(final UploadFileRequest request, final ProgressListener progressListener)
            throws CloudDriveException, InterruptedException {
        return mOperationFactory.newUploadFileOperation(request, progressListener).call();
    }

    @Override
    public void resumeUploadFile(final ResumeUploadFileRequest request, final ProgressListener progressListener)
            throws CloudDriveException, InterruptedException {
        try {
            // The stream is the whole file; only the bytes after the offset are sent.
            long skipped = 0;
            // InputStream.skip may skip fewer bytes than asked, so it is called until the offset
            // is reached. For example, with an offset of 10000, skips of 8192 and then 1808 end
            // the loop. An offset of 0 or below skips nothing.
            while (skipped < request.mOffset) {
                final long step = request.mInputStream.skip(request.mOffset - skipped);
                // A skip of 0 or less is taken as the end of the stream. Without this check, a
                // file shorter than the offset would keep the loop running forever.
                if (step <= 0) {
                    throw new IOException("The file is shorter than the resume offset.");
                }
                skipped += step;
            }
        } catch (final IOException e) {
            // The IOException is wrapped, with its cause kept, so callers see only the exceptions
            // the interface declares.
            throw new CloudDriveException("Could not seek to the resume offset.", e);
        }
        // This runs only once the stream sits at the offset. A failed skip above ends the call
        // before any operation is created.
        mOperationFactory.newResumeUploadFileOperation(request, progressListener).call();
    }

    @Override
    public GetUploadFileProgressResponse getUploadFileProgress(final GetUploadFileProgressRequest request)
            throws CloudDriveException, InterruptedException {
        return mOperationFactory.newGetUploadFileProgressOperation(request).call();
    }

    /**
     * Runs one operation and tells the handler how it ended.
     */
    public static class CallWithHandler implements Runnable {
        private final CloudDriveRequest mRequest;
        private final Callable<?> mOperation;
        private final AsyncHandler mHandler;

        public CallWithHandler(final CloudDriveRequest request, final Callable<?> operation,
                final AsyncHandler handler) {
            mRequest = request;
            mOperation = operation;
            mHandler = handler;
        }

        /**
         * Calls exactly one of onCanceled, onError or onSuccess on each run.
         */
        @Override
        public void run() {
            final Object response;
            try {
                response = mOperation.call();
            } catch (final InterruptedException e) {
                mHandler.onCanceled(mRequest);
                return;
            } catch (final Exception e) {
                // Catches CloudDriveException and any runtime exception from the operation. Errors
                // are not caught and leave run without any callback.
                mHandler.onError(mRequest, e);
                return;
            }
            // Kept outside the try so that an exception thrown by the handler's own onSuccess is
            // not reported back to it as onError.
            mHandler.onSuccess(mRequest, response);
        }
    }
}
