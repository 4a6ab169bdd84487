package com.amazon.mixtape.service;

import com.amazon.clouddrive.service.android.client.CloudDriveOperation;
import com.amazon.clouddrive.service.exceptions.CloudDriveException;
import com.amazon.clouddrive.service.exceptions.NoRetryException;
import com.amazon.mixtape.utils.Lazy;

/**
 * An operation that calls another operation, then persists all
 * received results before returning.
 */
class MixtapePersistResponseOperation<Response>
        implements CloudDriveOperation<Response> {
    private final CloudDriveOperation<Response> mRequest;
    private final NodeExtractors.NodeExtractor<Response> mNodeExtractor;

    private final Lazy<MetadataStore> mLazyCloudMetadataStore;

    /**
     * Constructs a persist response operation that delegates to another
     * operation via a call to {@link CloudDriveOperation},
     * then persists the results.
     *
     * @param request The wrapped request.
     * @param extractor The node extractor that parses nodes from a response.
     * @param backingStore The backing store to put the results in.
     */
    MixtapePersistResponseOperation(
            CloudDriveOperation<Response> request,
            NodeExtractors.NodeExtractor<Response> extractor,
            Lazy<MetadataStore> backingStore) {
        mRequest = request;
        mNodeExtractor = extractor;
        mLazyCloudMetadataStore = backingStore;
    }

    @Override
    public Response call()
            throws CloudDriveException {
        // If the wrapped call throws, nothing is saved and the exception propagates unchanged.
        Response response = mRequest.call();
        try {
            // The first call here opens the store through the lazy holder.
            mLazyCloudMetadataStore.get().saveNodes(mNodeExtractor.getNodes(response));
        } catch (MetadataSyncException e) {
            // The remote request has already completed at this point, so a local save failure is
            // reported as no-retry rather than causing the whole operation to be repeated.
            throw new NoRetryException(e);
        }
        // The caller gets the response only after its nodes are stored.
        return response;
    }
}
