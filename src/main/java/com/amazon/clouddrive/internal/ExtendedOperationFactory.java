/*
 * Adds the extended client's calls to the base factory. Each method checks its request, builds a
 * metadata or content endpoint path, and wraps it into an operation with the matching writer and
 * deserializer. Plain GETs go through the inherited newGetOperation, and calls with a JSON body
 * use a single-part writer. An upload first serializes the node's JSON in memory, then sends it
 * together with the file through a multipart writer. The create, change, list and upload calls ask
 * for resourceVersion V2; quota, access rules, resume and upload progress do not.
 */
package com.amazon.clouddrive.internal;

import com.amazon.clouddrive.configuration.AccountConfiguration;
import com.amazon.clouddrive.configuration.ClientConfiguration;
import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.extended.model.ChangesExtendedResponse;
import com.amazon.clouddrive.extended.model.CreateNodeExtendedResponse;
import com.amazon.clouddrive.extended.model.ListNodesExtendedResponse;
import com.amazon.clouddrive.extended.model.NodeExtended;
import com.amazon.clouddrive.extended.model.deserializer.ChangesExtendedResponseDeserializer;
import com.amazon.clouddrive.extended.model.deserializer.CreateNodeExtendedResponseDeserializer;
import com.amazon.clouddrive.extended.model.deserializer.ListNodesExtendedResponseDeserializer;
import com.amazon.clouddrive.extended.model.deserializer.NodeExtendedDeserializer;
import com.amazon.clouddrive.handlers.ProgressListener;
import com.amazon.clouddrive.model.ChangesRequest;
import com.amazon.clouddrive.model.CreateNodeRequest;
import com.amazon.clouddrive.model.GetAccountQuotaRequest;
import com.amazon.clouddrive.model.GetAccountQuotaResponse;
import com.amazon.clouddrive.model.GetApplicationAccessRulesRequest;
import com.amazon.clouddrive.model.GetApplicationAccessRulesResponse;
import com.amazon.clouddrive.model.GetUploadFileProgressRequest;
import com.amazon.clouddrive.model.GetUploadFileProgressResponse;
import com.amazon.clouddrive.model.ListNodesRequest;
import com.amazon.clouddrive.model.ResumeUploadFileRequest;
import com.amazon.clouddrive.model.UploadFileRequest;
import com.amazon.clouddrive.model.deserializer.GetAccountQuotaResponseDeserializer;
import com.amazon.clouddrive.model.deserializer.GetApplicationAccessRulesResponseDeserializer;
import com.amazon.clouddrive.model.deserializer.GetUploadFileProgressResponseDeserializer;
import com.amazon.clouddrive.model.serializer.ChangesRequestSerializer;
import com.amazon.clouddrive.model.serializer.CreateNodeRequestSerializer;
import com.amazon.clouddrive.model.serializer.UploadFileRequestSerializer;

import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Builds the operations of the extended client's calls.
 */
public class ExtendedOperationFactory extends OperationFactory {

    public ExtendedOperationFactory(final AccountConfiguration accountConfiguration,
            final ClientConfiguration clientConfiguration) {
        super(accountConfiguration, clientConfiguration);
    }

    /** GET {meta}account/quota */
    public CloudDriveMethodOperation<GetAccountQuotaResponse> newGetAccountQuotaOperation(
            final GetAccountQuotaRequest request) {
        // The path is fixed; only the request's class is taken from the request.
        return newGetOperation(mRequestPathGenerator.createMetaDataEndpointRequestPath("account/quota"),
                GetAccountQuotaResponseDeserializer.INSTANCE, "getAccountQuota", request.getClass());
    }

    /** GET {meta}account/accessRules */
    public CloudDriveMethodOperation<GetApplicationAccessRulesResponse> newGetApplicationAccessRulesOperation(
            final GetApplicationAccessRulesRequest request) {
        return newGetOperation(mRequestPathGenerator.createMetaDataEndpointRequestPath("account/accessRules"),
                GetApplicationAccessRulesResponseDeserializer.INSTANCE, "getApplicationAccessRules",
                request.getClass());
    }

    /** POST {meta}nodes?resourceVersion=V2 with the node's JSON */
    public CloudDriveBodyOperation<CreateNodeExtendedResponse> newCreateNodeOperation(final CreateNodeRequest request)
            throws CloudDriveException {
        // A null request fails here, before its class or contents are read below.
        RequestAssertUtils.assertNotNull(request, "The request cannot be null.");
        final RequestPathGenerator.RequestPath path = mRequestPathGenerator.createMetaDataEndpointRequestPath("nodes");
        appendResourceVersion(path);
        return new CloudDriveBodyOperation<CreateNodeExtendedResponse>(this, mClientConfiguration,
                mAccountConfiguration, mSourceInfoGenerator,
                new SinglePartPostRequestWriter<CreateNodeRequest>(request, CreateNodeRequestSerializer.INSTANCE),
                CreateNodeExtendedResponseDeserializer.INSTANCE, path, "POST", "createNode", mMetricListener,
                request.getClass());
    }

    /** POST {meta}changes?resourceVersion=V2 with {checkpoint, maxNodes, includePurged} */
    public CloudDriveBodyOperation<ChangesExtendedResponse> newChangesOperation(final ChangesRequest request)
            throws CloudDriveException {
        RequestAssertUtils.assertNotNull(request, "The request cannot be null.");
        final RequestPathGenerator.RequestPath path = mRequestPathGenerator.createMetaDataEndpointRequestPath("changes");
        appendResourceVersion(path);
        // Reported under the metric name getChanges rather than the method's own name.
        return new CloudDriveBodyOperation<ChangesExtendedResponse>(this, mClientConfiguration,
                mAccountConfiguration, mSourceInfoGenerator,
                new SinglePartPostRequestWriter<ChangesRequest>(request, ChangesRequestSerializer.INSTANCE),
                ChangesExtendedResponseDeserializer.INSTANCE, path, "POST", "getChanges", mMetricListener,
                request.getClass());
    }

    /** GET {meta}nodes?resourceVersion=V2&filters=&startToken=&assetMapping=&tempLink= */
    public CloudDriveMethodOperation<ListNodesExtendedResponse> newListNodesOperation(final ListNodesRequest request)
            throws CloudDriveException {
        RequestAssertUtils.assertNotNull(request, "The request cannot be null.");
        final RequestPathGenerator.RequestPath path = mRequestPathGenerator.createMetaDataEndpointRequestPath("nodes");
        appendResourceVersion(path);
        // The request's own parameters are added first, then assetMapping and tempLink, which are
        // read straight from its fields.
        path.addRequestParameters(request);
        path.addParameter("assetMapping", request.assetMapping);
        path.addParameter("tempLink", request.tempLink);
        // Uses the inherited newGetOperation with the extended list deserializer and the metric
        // name listNodes.
        return newGetOperation(path, ListNodesExtendedResponseDeserializer.INSTANCE, "listNodes", request.getClass());
    }

    /**
     * POST {content}nodes?resourceVersion=V2[&suppress=][&localId=][&conflictResolution=], multipart:
     * "metadata" (the node's JSON) and "content" (the file).
     */
    public UploadFileOperation<NodeExtended> newUploadFileOperation(final UploadFileRequest request,
            final ProgressListener progressListener) throws CloudDriveException {
        RequestAssertUtils.assertNotNull(request, "The request cannot be null.");
        // An upload needs a non-null request, a name and an input stream. The name also becomes
        // the file name of the content part.
        RequestAssertUtils.assertNotNullOrEmpty(request.mName, "A name must be provided to upload a file.");
        RequestAssertUtils.assertNotNull(request.mInputStream, "An InputStream must be provided to upload a file.");
        // Uploads go to the content endpoint, not to the metadata endpoint that the node and
        // change calls use.
        final RequestPathGenerator.RequestPath path = mRequestPathGenerator.createContentEndpointRequestPath("nodes");
        appendResourceVersion(path);
        // suppress is sent as the parameter field of mSuppress, or as null when mSuppress is null.
        path.addParameter("suppress", request.mSuppress == null ? null : request.mSuppress.parameter);
        path.addParameter("localId", request.mLocalId);
        path.addParameter("conflictResolution", request.mConflictResolution);
        // The metadata JSON is written to memory now, so its byte length is known when the
        // multipart writer works out the body size.
        final ByteArrayOutputStream metadata = new ByteArrayOutputStream();
        try {
            final JsonGenerator generator =
                    SinglePartPostRequestWriter.JSON_FACTORY.createJsonGenerator(metadata, JsonEncoding.UTF8);
            UploadFileRequestSerializer.INSTANCE.serialize(request, generator);
            // Closing the generator flushes its buffered JSON into metadata; without this,
            // toByteArray could return an incomplete document.
            generator.close();
        } catch (final IOException e) {
            // A serialization failure shows up as a CloudDriveException while the operation is
            // being built, before any connection exists.
            throw new CloudDriveException("The upload's metadata could not be written.", e);
        }
        // The stream, the length and the chunked flag come straight from the request. When the
        // flag is set, the writer streams in 8192-byte chunks instead of declaring a fixed length.
        // The progress listener goes to the writer, which reports after each block.
        return new UploadFileOperation<NodeExtended>(this, mClientConfiguration, mAccountConfiguration,
                mSourceInfoGenerator, new MultiPartRequestBodyWriter(metadata.toByteArray(), request.mInputStream,
                        request.mContentLength, request.mName, progressListener, request.mChunkedStreaming),
                NodeExtendedDeserializer.INSTANCE, path, "uploadFile", mMetricListener, request.getClass(), "POST");
    }

    /**
     * PUT {content}nodes/{nodeId}/content?offset={offset}, multipart: "content" holding the bytes
     * from the offset on. The request's stream must already stand at the offset.
     */
    public UploadFileOperation<Object> newResumeUploadFileOperation(final ResumeUploadFileRequest request,
            final ProgressListener progressListener) throws CloudDriveException {
        RequestAssertUtils.assertNotNull(request, "The request cannot be null.");
        // The node id goes straight into the path nodes/{id}/content, so it must be present.
        RequestAssertUtils.assertNotNullOrEmpty(request.mNodeId, "A node id must be provided to resume an upload.");
        final RequestPathGenerator.RequestPath path = mRequestPathGenerator.createContentEndpointRequestPath(
                "nodes/" + request.mNodeId + "/content");
        // The offset goes into the query, and the writer is told to send only the rest: a
        // 5000-byte file resumed at 2000 sends 3000 bytes. No metadata part is written, and the
        // node id is used as the file name.
        path.addParameter("offset", Long.toString(request.mOffset));
        // Passes null as the deserializer, with Object as the result type.
        return new UploadFileOperation<Object>(this, mClientConfiguration, mAccountConfiguration,
                mSourceInfoGenerator, new MultiPartRequestBodyWriter(null, request.mInputStream,
                        request.mContentLength - request.mOffset, request.mNodeId, progressListener,
                        request.mChunkedStreaming),
                null, path, "resumeUploadFile", mMetricListener, request.getClass(), "PUT");
    }

    /** GET {content}upload/progress?localId={localId} */
    public CloudDriveMethodOperation<GetUploadFileProgressResponse> newGetUploadFileProgressOperation(
            final GetUploadFileProgressRequest request) throws CloudDriveException {
        RequestAssertUtils.assertNotNull(request, "The request cannot be null.");
        RequestAssertUtils.assertNotNullOrEmpty(request.mLocalId, "A local id must be provided.");
        // Unlike the node calls, this path gets no resourceVersion parameter.
        final RequestPathGenerator.RequestPath path =
                mRequestPathGenerator.createContentEndpointRequestPath("upload/progress");
        path.addParameter("localId", request.mLocalId);
        return newGetOperation(path, GetUploadFileProgressResponseDeserializer.INSTANCE, "getUploadFileProgress",
                request.getClass());
    }
}
