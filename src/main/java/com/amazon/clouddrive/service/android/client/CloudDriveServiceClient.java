package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.metrics.MetricListener;
import com.amazon.clouddrive.utils.Optional;
import com.amazon.clouddrive.service.exceptions.CloudDriveException;
import com.amazon.clouddrive.service.exceptions.InvalidParameter;
import com.amazon.clouddrive.service.model.AddChildRequest;
import com.amazon.clouddrive.service.model.AddPropertyRequest;
import com.amazon.clouddrive.service.model.AddPropertyResponse;
import com.amazon.clouddrive.service.model.BulkAddRemoveChildRequest;
import com.amazon.clouddrive.service.model.BulkResponse;
import com.amazon.clouddrive.service.model.BulkTrashRestoreRequest;
import com.amazon.clouddrive.service.model.Changes;
import com.amazon.clouddrive.service.model.ChangesRequest;
import com.amazon.clouddrive.service.model.DownloadRequest;
import com.amazon.clouddrive.service.model.GetAccountInfoRequest;
import com.amazon.clouddrive.service.model.GetAccountInfoResponse;
import com.amazon.clouddrive.service.model.GetEndpointRequest;
import com.amazon.clouddrive.service.model.GetEndpointResponse;
import com.amazon.clouddrive.service.model.GetNodeRequest;
import com.amazon.clouddrive.service.model.GetPropertyRequest;
import com.amazon.clouddrive.service.model.GetPropertyResponse;
import com.amazon.clouddrive.service.model.GetQuotaRequest;
import com.amazon.clouddrive.service.model.GetQuotaResponse;
import com.amazon.clouddrive.service.model.GetServicePlansRequest;
import com.amazon.clouddrive.service.model.GetServicePlansResponse;
import com.amazon.clouddrive.service.model.GetSplashRequest;
import com.amazon.clouddrive.service.model.GetSplashResponse;
import com.amazon.clouddrive.service.model.GetSubscriptionsRequest;
import com.amazon.clouddrive.service.model.GetSubscriptionsResponse;
import com.amazon.clouddrive.service.model.GetUsageRequest;
import com.amazon.clouddrive.service.model.GetUsageResponse;
import com.amazon.clouddrive.service.model.InputStreamResponse;
import com.amazon.clouddrive.service.model.ListChildrenRequest;
import com.amazon.clouddrive.service.model.ListNodeRequest;
import com.amazon.clouddrive.service.model.ListNodeResponse;
import com.amazon.clouddrive.service.model.ListPropertiesRequest;
import com.amazon.clouddrive.service.model.ListPropertiesResponse;
import com.amazon.clouddrive.service.model.ListTrashRequest;
import com.amazon.clouddrive.service.model.NodeInfoResponse;
import com.amazon.clouddrive.service.model.PostFileRequest;
import com.amazon.clouddrive.service.model.PostNodeRequest;
import com.amazon.clouddrive.service.model.PurgePropertyRequest;
import com.amazon.clouddrive.service.model.PutNodeRequest;
import com.amazon.clouddrive.service.model.RemoveChildRequest;
import com.amazon.clouddrive.service.model.RestoreRequest;
import com.amazon.clouddrive.service.model.SetupAccountRequest;
import com.amazon.clouddrive.service.model.SetupSourceRequest;
import com.amazon.clouddrive.service.model.SourceInfoResponse;
import com.amazon.clouddrive.service.model.SubscribePlanRequest;
import com.amazon.clouddrive.service.model.SubscribePlanResponse;
import com.amazon.clouddrive.service.model.UpdateNodeRequest;
import com.amazon.clouddrive.service.model.UpdateNodeResponse;
import com.amazon.clouddrive.service.model.deserializer.AddPropertyResponseDeserializer;
import com.amazon.clouddrive.service.model.deserializer.BulkResponseDeserializer;
import com.amazon.clouddrive.service.model.deserializer.ChangesDeserializer;
import com.amazon.clouddrive.service.model.deserializer.GetAccountInfoResponseDeserializer;
import com.amazon.clouddrive.service.model.deserializer.GetEndpointResponseDeserializer;
import com.amazon.clouddrive.service.model.deserializer.GetPropertyResponseDeserializer;
import com.amazon.clouddrive.service.model.deserializer.GetQuotaResponseDeserializer;
import com.amazon.clouddrive.service.model.deserializer.GetServicePlansResponseDeserializer;
import com.amazon.clouddrive.service.model.deserializer.GetSplashResponseDeserializer;
import com.amazon.clouddrive.service.model.deserializer.GetSubscriptionsResponseDeserializer;
import com.amazon.clouddrive.service.model.deserializer.GetUsageResponseDeserializer;
import com.amazon.clouddrive.service.model.deserializer.ListNodeResponseDeserializer;
import com.amazon.clouddrive.service.model.deserializer.ListPropertiesResponseDeserializer;
import com.amazon.clouddrive.service.model.deserializer.NodeInfoResponseDeserializer;
import com.amazon.clouddrive.service.model.deserializer.SourceInfoResponseDeserializer;
import com.amazon.clouddrive.service.model.deserializer.SubscribePlanResponseDeserializer;
import com.amazon.clouddrive.service.model.deserializer.UpdateNodeResponseDeserializer;
import com.amazon.clouddrive.service.model.serializer.AddPropertyRequestSerializer;
import com.amazon.clouddrive.service.model.serializer.BulkAddRemoveChildRequestSerializer;
import com.amazon.clouddrive.service.model.serializer.BulkTrashRestoreRequestSerializer;
import com.amazon.clouddrive.service.model.serializer.ChangesRequestSerializer;
import com.amazon.clouddrive.service.model.serializer.PostNodeRequestSerializer;
import com.amazon.clouddrive.service.model.serializer.RestoreRequestSerializer;
import com.amazon.clouddrive.service.model.serializer.SetupAccountRequestSerializer;
import com.amazon.clouddrive.service.model.serializer.SetupSourceRequestSerializer;
import com.amazon.clouddrive.service.model.serializer.SubscribePlanRequestSerializer;
import com.amazon.clouddrive.service.model.serializer.UpdateNodeRequestSerializer;

import javax.annotation.Nonnull;

/**
 * Builds one CloudDriveOperation per service call without running it. Each method checks its
 * request first, so a missing request or a missing required field throws before any operation
 * object exists. Node, trash and changes calls carry RESOURCE_VERSION in their path; account and
 * property calls do not.
 */
public class CloudDriveServiceClient {

    private final AuthenticatedURLConnectionFactory mConnectionFactory;
    private final CloudDriveConfiguration mConfiguration;
    private final RequestPathGenerator mRequestPathGenerator;
    private final EndpointsCache mEndpointsCache;
    private final SourceInfoCache mSourceInfoCache;
    private final MetricListener mMetricListener;

    /**
     * Version tag passed with node, children, trash and changes paths. The bulk and restore calls
     * also write it onto the request object itself. Changing it moves all of those calls together.
     */
    private final String RESOURCE_VERSION = "V2";

    /**
     * Builds a client with no metric listener and no source info cache. On such a client, source
     * info is never generated and clearSourceInfo cannot be used.
     */
    public CloudDriveServiceClient(
            CloudDriveConfiguration configuration,
            AuthenticatedURLConnectionFactory connectionFactory,
            EndpointsCache endpointsCache) {
        this(configuration, connectionFactory, endpointsCache, (MetricListener) null);
    }

    /**
     * Builds a client with no source info cache. clearSourceInfo cannot be used on it, because the
     * cache stays null.
     */
    public CloudDriveServiceClient(
            CloudDriveConfiguration configuration,
            AuthenticatedURLConnectionFactory connectionFactory,
            EndpointsCache endpointsCache,
            MetricListener metricListener) {
        this(configuration, connectionFactory, endpointsCache, metricListener, null);
    }

    public CloudDriveServiceClient(
            CloudDriveConfiguration configuration,
            AuthenticatedURLConnectionFactory connectionFactory,
            EndpointsCache endpointsCache,
            MetricListener metricListener,
            SourceInfoCache sourceInfoCache) {
        mConnectionFactory = connectionFactory;
        // The client keeps its own CloudDriveConfiguration instance. setOperationDelay,
        // clearEndpoints and the source info generator all act on this instance, not on the object
        // the caller passed in.
        mConfiguration = new CloudDriveConfiguration(configuration);
        mMetricListener = metricListener;
        mSourceInfoCache = sourceInfoCache;
        mEndpointsCache = endpointsCache;
        // This must run after mConfiguration is assigned, so the generator is built over the
        // client's own configuration rather than the caller's. It is also handed this client while
        // the constructor is still running.
        mRequestPathGenerator = new RequestPathGenerator(mConfiguration, mEndpointsCache, this);

        // Source info is only generated when a source info cache is supplied.
        if (sourceInfoCache != null) {
            mConfiguration.setSourceInfoGenerator(new SourceInfoGenerator(mSourceInfoCache, this));
        }
    }

    /**
     * Set the amount of time to wait before starting any operation.
     * @param millis Time in milliseconds to wait before starting any request.
     */
    public void setOperationDelay (long millis) {
        mConfiguration.setOperationDelay(millis);
    }

    /**
     * Set up the user's account.
     * @param request Setup account request.
     * @return Operation that will perform the request.
     */
    public final CloudDriveOperation<Void> setupAccount(
            @Nonnull final SetupAccountRequest request) throws InvalidParameter {
        AssertUtils.assertNotNull(request, "The request cannot be null.");

        final SinglePartPostRequestWriter<SetupAccountRequest> requestWriter =
                new SinglePartPostRequestWriter<SetupAccountRequest>(
                        request, SetupAccountRequestSerializer.INSTANCE);
        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath("account");

        return new CloudDrivePostOperation<Void>(mConfiguration, mConnectionFactory, requestWriter,
                null, requestPath, "setupAccount", mMetricListener, request.getClass());
    }

    /**
     * Get details of the users account.
     * @param request Account information request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<GetAccountInfoResponse> getAccountInfo(
            @Nonnull final GetAccountInfoRequest request) throws CloudDriveException {
        AssertUtils.assertNotNull(request, "The request cannot be null.");

        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath("account/info");
        requestPath.addRequestParameters(request);

        return new CloudDriveMethodOperation<GetAccountInfoResponse>(mConfiguration,
                mConnectionFactory, "GET", requestPath,
                GetAccountInfoResponseDeserializer.INSTANCE, "getAccountInfo", mMetricListener,
                request.getClass());
    }

    /**
     * Get the endpoints associated with a users account.
     * @param request Get endpoint request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<GetEndpointResponse> getEndpoint(
            @Nonnull final GetEndpointRequest request) throws CloudDriveException {
        AssertUtils.assertNotNull(request, "The request cannot be null.");

        // The endpoint lookup is sent to the master endpoint.
        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMasterEndpointRequestPath("account/endpoint");
        requestPath.addRequestParameters(request);

        return new CloudDriveMethodOperation<GetEndpointResponse>(mConfiguration,
                mConnectionFactory, "GET", requestPath,
                GetEndpointResponseDeserializer.INSTANCE, "getEndpoint", mMetricListener,
                request.getClass());
    }

    /**
     * Get the amount of quota available to the customer.
     * @param request Quota request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<GetQuotaResponse> getQuota(
            @Nonnull final GetQuotaRequest request) throws CloudDriveException {
        AssertUtils.assertNotNull(request, "The request cannot be null.");

        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath("account/quota");
        requestPath.addRequestParameters(request);

        return new CloudDriveMethodOperation<GetQuotaResponse>(mConfiguration,
                mConnectionFactory, "GET", requestPath, GetQuotaResponseDeserializer.INSTANCE,
                "getQuota", mMetricListener, request.getClass());
    }

    /**
     * Get the amount of storage space that is being used by the customer.
     * @param request Usage request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<GetUsageResponse> getUsage(@Nonnull final GetUsageRequest request)
            throws CloudDriveException {
        AssertUtils.assertNotNull(request, "The request cannot be null.");

        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath("account/usage");
        requestPath.addRequestParameters(request);

        return new CloudDriveMethodOperation<GetUsageResponse>(mConfiguration,
                mConnectionFactory, "GET", requestPath, GetUsageResponseDeserializer.INSTANCE,
                "getUsage", mMetricListener, request.getClass());
    }

    /**
     * Get all of the changes that have occurred since an anchor in the customers Amazon Cloud Drive
     * account.
     * @param request Changes request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<Changes> getChanges(@Nonnull final ChangesRequest request) {
        // Unlike the other calls, this throws the unchecked IllegalArgumentException rather than
        // going through AssertUtils. That is why the method declares no checked exception.
        if (request == null) {
            throw new IllegalArgumentException("The request cannot be null.");
        }

        // Perform a POST to get the changes.
        final SinglePartPostRequestWriter<ChangesRequest> requestWriter =
                new SinglePartPostRequestWriter<ChangesRequest>(
                        request, ChangesRequestSerializer.INSTANCE);
        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath(
                        "changes", RESOURCE_VERSION);

        return new CloudDrivePostOperation<Changes>(mConfiguration, mConnectionFactory,
                requestWriter, ChangesDeserializer.INSTANCE, requestPath, "getChanges",
                mMetricListener, request.getClass());
    }

    /**
     * List all nodes of a given type in the customer's Amazon Cloud Drive account.
     * @param request List request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<ListNodeResponse> listNodes(@Nonnull final ListNodeRequest request)
            throws CloudDriveException {
        // Only the null check applies here; every field of a list request is optional.
        AssertUtils.assertNotNull(request, "The request cannot be null.");

        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath("nodes", RESOURCE_VERSION);
        requestPath.addRequestParameters(request);
        // Asset mapping and temp link are added by name on top of the generic request parameters.
        // Nodes and children listings both send the asset mapping under "assetMapping".
        requestPath.addParameter("assetMapping", request.getAssetMapping());
        requestPath.addParameter("tempLink", request.getTempLink());

        return new CloudDriveMethodOperation<ListNodeResponse>(mConfiguration,
                mConnectionFactory, "GET", requestPath, ListNodeResponseDeserializer.INSTANCE,
                "listNodes", mMetricListener, request.getClass());
    }

    /**
     * Get the meta-data of a specific node in the customer's Amazon Cloud Drive account.
     * @param request Get request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<NodeInfoResponse> getNode(@Nonnull final GetNodeRequest request)
            throws CloudDriveException {
        // The id becomes a path segment, so null or empty is rejected before "nodes/" + id is
        // built. An empty id would otherwise turn into a request on the bare collection path.
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(
                request.getId(), "A node id must be provided when requesting a node.");

        final String operation = "nodes/" + request.getId();
        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath(operation, RESOURCE_VERSION);
        // Only these three parameters are sent; this call does not add the generic request
        // parameters. Here the asset mapping goes out as "asset", not "assetMapping" as in
        // listNodes and listChildren.
        requestPath.addParameter("fields", request.getFields());
        requestPath.addParameter("asset", request.getAssetMapping());
        requestPath.addParameter("tempLink", request.getTempLink());

        return new CloudDriveMethodOperation<NodeInfoResponse>(mConfiguration,
                mConnectionFactory, "GET", requestPath, NodeInfoResponseDeserializer.INSTANCE,
                "getNode", mMetricListener, request.getClass());
    }

    /**
     * Set the meta-data of a specific node in the customer's Amazon Cloud Drive account. Files
     * are not supported.
     * @param request Set meta-data request.
     * @return Operation that will perform the request.
     */
    public final CloudDriveOperation<NodeInfoResponse> setNodeMetadata(
            @Nonnull final PostNodeRequest request) throws CloudDriveException {
        // The id and kind are required here, whereas createNode needs a name and kind.
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(request.getId(),
                "A node id must be provided when setting meta-data on a node.");
        AssertUtils.assertNotNullOrEmpty(request.getKind(),
                "A node kind must be provided when setting meta-data on a node.");

        // The match is exact and case-sensitive. Only the kind string "FILE" is rejected; any
        // other spelling passes through.
        if ("FILE".equals(request.getKind())) {
            throw new InvalidParameter("Setting the meta-data of a file is not yet supported.");
        }

        final String operation = "nodes/" + request.getId();
        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath(operation, RESOURCE_VERSION);
        requestPath.addRequestParameters(request);

        final CloudDrivePostOperation<NodeInfoResponse> cloudOperation =
                new CloudDrivePostOperation<NodeInfoResponse>(mConfiguration, mConnectionFactory,
                new SinglePartPostRequestWriter<PostNodeRequest>(
                        request, PostNodeRequestSerializer.INSTANCE),
                NodeInfoResponseDeserializer.INSTANCE, requestPath, "setNodeMetadata",
                mMetricListener, request.getClass());
        // A post operation is used so that the serialized body is written, and its method is then
        // switched to PUT. Without this line the metadata would be sent as a POST to the node
        // path.
        cloudOperation.setMethod("PUT");
        return cloudOperation;
    }

    /**
     * Download the contents of an item stored in an customers Amazon Cloud Drive account. Operation
     * will return an input stream response that will contain the content of the item requested.
     * @param request Download request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<InputStreamResponse> downloadItem(
            @Nonnull final DownloadRequest request) throws CloudDriveException {
        // The node id becomes a path segment on the content endpoint, so it must be non-empty.
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(request.getNodeId(),
                "A node id must be provided when downloading a node's content.");

        String operation = "nodes/" + request.getNodeId();
        // A transform replaces the "/content" suffix with the path TransformUtils returns for it.
        // A transform with no known path fails here, before any operation is built.
        if (request.hasTransform()) {
            final Optional<String> transformOperationPath =
                    TransformUtils.getOperationPath(request.getTransform());
            if (transformOperationPath.isPresent()) {
                operation += transformOperationPath.get();
            } else {
                // This is unchecked and so is not covered by the declared CloudDriveException.
                throw new UnsupportedOperationException("Downloading transform:"
                + request.getTransform() + " is not supported");
            }
        } else {
            operation += "/content";
        }

        // Downloads go to the content endpoint with no resource version, unlike the node metadata
        // calls.
        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createContentEndpointRequestPath(operation);
        // The viewBox parameter is sent only when the request marks it as set, so an unset value
        // is never sent as a default.
        if (request.hasViewBoxSet()) {
            requestPath.addParameter("viewBox", Integer.toString(request.getViewBox()));
        }

        return new CloudDriveInputStreamGetOperation(mConfiguration, mConnectionFactory,
                requestPath, "downloadItem", mMetricListener, request.getClass());
    }

    /**
     * Add a new node to the customers Amazon Cloud Drive account.
     * @param request Create node request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<NodeInfoResponse> createNode(@Nonnull final PostNodeRequest request)
            throws CloudDriveException {
        // A node is created from a name and kind; the server assigns the id, so none is checked.
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(request.getName(),
                "A name must be provided when creating a node.");
        AssertUtils.assertNotNullOrEmpty(request.getKind(),
                "A node kind must be provided when creating a node.");

        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath("nodes", RESOURCE_VERSION);
        requestPath.addRequestParameters(request);

        return new CloudDrivePostOperation<NodeInfoResponse>(mConfiguration, mConnectionFactory,
                new SinglePartPostRequestWriter<PostNodeRequest>(
                        request, PostNodeRequestSerializer.INSTANCE),
                NodeInfoResponseDeserializer.INSTANCE, requestPath, "createNode", mMetricListener,
                request.getClass());
    }

    /**
     * Add a new file to the customers Amazon Cloud Drive account.
     * @param request Create request includes meta-data and an input stream of the items contents.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<NodeInfoResponse> createFile(@Nonnull final PostFileRequest request)
            throws CloudDriveException {
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(request.getName(),
                "A name must be provided when creating a node.");
        AssertUtils.assertNotNullOrEmpty(request.getKind(),
                "A node kind must be provided when creating a node.");
        // The file body comes from this stream. A null stream is rejected here rather than failing
        // later inside the multipart writer.
        AssertUtils.assertNotNull(request.getInputStream(),
                "An InputStream must be provided when creating a file node.");
        // The content properties must be checked before their content type is read. If this order
        // is swapped, a null properties object throws NullPointerException instead of
        // InvalidParameter.
        AssertUtils.assertNotNull(request.getContentProperties(),
                "The content properties must be provided.");
        AssertUtils.assertNotNull(request.getContentProperties().getContentType(),
                "The content type must be provided.");
        // Zero and negative lengths are both rejected, so an empty file cannot be uploaded through
        // this call. The length has to equal the actual size of the stream.
        if (request.getContentLength() <= 0) {
            throw new InvalidParameter("The content length must be set to the size of the file.");
        }

        // File creation posts a multipart body to the content endpoint, while createNode posts
        // JSON to the metadata endpoint.
        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createContentEndpointRequestPath("nodes", RESOURCE_VERSION);
        requestPath.addRequestParameters(request);
        // The "suppress" value is added explicitly, on top of the generic request parameters.
        requestPath.addParameter("suppress", request.getSuppress());

        return new CloudDrivePostOperation<NodeInfoResponse>(
                mConfiguration, mConnectionFactory, new MultiPartPostBodyWriter(request),
                NodeInfoResponseDeserializer.INSTANCE, requestPath, "createFile", mMetricListener,
                request.getClass());
    }

    /**
     * Update a node's meta data in the customers Amazon Cloud Drive account.
     * @param request Update request include meta-data to update.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<UpdateNodeResponse> updateNode(
            @Nonnull final UpdateNodeRequest request) throws CloudDriveException {
        // Only the node id is checked. The fields to change travel in the serialized body, and no
        // request parameters are added to the path.
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(request.getId(), "The node id must be provided.");

        final String operation = "nodes/" + request.getId();
        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath(operation, RESOURCE_VERSION);

        return new CloudDrivePostOperation<UpdateNodeResponse>(mConfiguration, mConnectionFactory,
                new SinglePartPostRequestWriter<UpdateNodeRequest>(
                        request, UpdateNodeRequestSerializer.INSTANCE),
                UpdateNodeResponseDeserializer.INSTANCE, requestPath, true, "updateNode",
                mMetricListener, request.getClass());
    }

    /**
     * Add user defined property to the nominated node in the customers Amazon Cloud Drive account.
     * @param request Add node request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<AddPropertyResponse> addProperty(
            @Nonnull final AddPropertyRequest request) throws CloudDriveException {
        // Id, owner and key each form one path segment: "nodes/{id}/properties/{owner}/{key}". All
        // three must be non-empty, or the path would lose a segment and address a different
        // resource.
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(request.getId(), "The node id must be provided.");
        AssertUtils.assertNotNullOrEmpty(request.getOwner(), "The owner must be provided.");
        AssertUtils.assertNotNullOrEmpty(request.getKey(), "The key must be provided.");

        final String operation = "nodes/" + request.getId() + "/properties/" + request.getOwner()
                + "/" + request.getKey();
        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath(operation);
        requestPath.addRequestParameters(request);

        final SinglePartPostRequestWriter<AddPropertyRequest> requestWriter =
                new SinglePartPostRequestWriter<AddPropertyRequest>(
                        request, AddPropertyRequestSerializer.INSTANCE);
        final CloudDrivePostOperation<AddPropertyResponse> postOperation =
                new CloudDrivePostOperation<AddPropertyResponse>(
                        mConfiguration, mConnectionFactory,
                        requestWriter, AddPropertyResponseDeserializer.INSTANCE, requestPath,
                        "addProperty", mMetricListener, request.getClass());
        // The property value is written as a body, but the server call is a PUT to the property
        // path.
        postOperation.setMethod("PUT");
        return postOperation;
    }

    /**
     * List the user defined properties for the nominated node in the customers Amazon Cloud Drive
     * account.
     * @param request List properties request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<ListPropertiesResponse> listProperties(
            @Nonnull final ListPropertiesRequest request) throws CloudDriveException {
        // Listing addresses "nodes/{id}/properties/{owner}" with no key, and it adds no request
        // parameters.
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(request.getId(), "The node id must be provided.");
        AssertUtils.assertNotNullOrEmpty(request.getOwner(), "The owner must be provided.");

        final String operation =
                "nodes/" + request.getId() + "/properties/" + request.getOwner();
        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath(operation);

        return new CloudDriveMethodOperation<ListPropertiesResponse>(mConfiguration,
                mConnectionFactory, "GET", requestPath,
                ListPropertiesResponseDeserializer.INSTANCE, "listProperties", mMetricListener,
                request.getClass());
    }

    /**
     * Delete the nominated user defined property from the customers Amazon Cloud Drive account.
     * @param request Delete property request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<Void> deleteProperty(@Nonnull final PurgePropertyRequest request)
            throws CloudDriveException {
        // This uses the same three-segment path as addProperty and getProperty, sent as a DELETE.
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(request.getId(), "The node id must be provided.");
        AssertUtils.assertNotNullOrEmpty(request.getOwner(), "The owner must be provided.");
        AssertUtils.assertNotNullOrEmpty(request.getKey(), "The property key must be provided.");

        final String operation = "nodes/" + request.getId() + "/properties/" + request.getOwner() +
                "/" + request.getKey();
        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath(operation);
        requestPath.addRequestParameters(request);

        // Since this call does not return any JSON, pass null for the deserializer.
        final CloudDriveMethodOperation<Void> httpOperation =
                new CloudDriveMethodOperation<Void>(mConfiguration, mConnectionFactory,
                "DELETE", requestPath, null, "deleteProperty", mMetricListener, request.getClass());
        // The operation is marked as a head request because no response body is expected from this
        // call.
        httpOperation.isHeadRequest(true);
        return httpOperation;
    }

    /**
     * Get the value of the nominated user defined property from the customers Amazon Cloud Drive
     * account.
     * @param request Get property request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<GetPropertyResponse> getProperty(
            @Nonnull final GetPropertyRequest request) throws CloudDriveException {
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(request.getId(), "The node id must be provided.");
        AssertUtils.assertNotNullOrEmpty(request.getOwner(), "The owner must be provided.");
        AssertUtils.assertNotNullOrEmpty(request.getKey(), "The property key must be provided.");

        final String operation = "nodes/" + request.getId() + "/properties/" + request.getOwner() +
                "/" + request.getKey();
        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath(operation);
        requestPath.addRequestParameters(request);

        return new CloudDriveMethodOperation<GetPropertyResponse>(mConfiguration,
                mConnectionFactory, "GET", requestPath, GetPropertyResponseDeserializer.INSTANCE,
                "getProperty", mMetricListener, request.getClass());
    }

    /**
     * List all of the children of a given node in the customer's Amazon Cloud Drive account.
     * @param request List request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<ListNodeResponse> listChildren(
            @Nonnull final ListChildrenRequest request) throws CloudDriveException {
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(request.getId(),
                "An id must be provided for a list children request.");

        final String operation = "nodes/" + request.getId() + "/children";
        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath(operation, RESOURCE_VERSION);
        requestPath.addRequestParameters(request);
        requestPath.addParameter("assetMapping", request.getAssetMapping());
        requestPath.addParameter("tempLink", request.getTempLink());

        return new CloudDriveMethodOperation<ListNodeResponse>(mConfiguration,
                mConnectionFactory, "GET", requestPath, ListNodeResponseDeserializer.INSTANCE,
                "listChildren", mMetricListener, request.getClass());
    }

    /**
     * Remove the child from the nominated parent in the customers Amazon Cloud Drive account.
     * @param request Remove child request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<Void> removeChildFromParent(
            @Nonnull final RemoveChildRequest request) throws CloudDriveException {
        // Both ids are path segments in "nodes/{parent}/children/{child}". DELETE on that path
        // unlinks the child; PUT on the same path, in addChildToParent, links it.
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(request.getParentId(), "The parent id must be provided.");
        AssertUtils.assertNotNullOrEmpty(request.getChildId(), "The child id must be provided.");

        final String operation =
                "nodes/" + request.getParentId() + "/children/" + request.getChildId();
        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath(operation, RESOURCE_VERSION);
        requestPath.addRequestParameters(request);

        // No deserializer is given because the call yields no response object (Void).
        return new CloudDriveMethodOperation<Void>(mConfiguration, mConnectionFactory, "DELETE",
                requestPath, null, "removeChildFromParent", mMetricListener, request.getClass());
    }

    /**
     * Add the child to the nominated parent in the customers Amazon Cloud Drive account.
     * @param request Add child request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<Void> addChildToParent(
            @Nonnull final AddChildRequest request) throws CloudDriveException {
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(request.getParentId(), "The parent id must be provided.");
        AssertUtils.assertNotNullOrEmpty(request.getChildId(), "The child id must be provided.");

        final String operation =
                "nodes/" + request.getParentId() + "/children/" + request.getChildId();
        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath(operation, RESOURCE_VERSION);
        requestPath.addRequestParameters(request);

        // A PUT with no request body. The parent and child are carried entirely by the path.
        return new CloudDriveMethodOperation<Void>(mConfiguration, mConnectionFactory, "PUT",
                requestPath, null, "addChildToParent", mMetricListener, request.getClass());
    }

    /**
     * Add or remove the list of child nodes to the nominated parent node.
     * @param request Add or remove children request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<BulkResponse> addOrRemoveChildrenFromParent(
            @Nonnull final BulkAddRemoveChildRequest request) throws CloudDriveException {
        // The op string is passed through as given; only null or empty is rejected here.
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(request.getParentId(), "The parent id must be provided.");
        AssertUtils.assertNotNullOrEmpty(request.getOp(), "The operation type must be provided.");
        // A null or empty child list is rejected, so a bulk call never goes out with nothing to
        // apply.
        AssertUtils.assertNotNullOrEmpty(request.getValue(), "The list of children must be provided");
        // This writes the version onto the caller's request object before it is serialized. The
        // same instance, reused later, already carries it.
        request.setResourceVersion(RESOURCE_VERSION);

        final String operation = "nodes/" + request.getParentId() + "/children";
        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath(operation, RESOURCE_VERSION);
        requestPath.addRequestParameters(request);

        // The metric name, "bulkAddRemoveChild", differs from the method name, so metrics for this
        // call are recorded under that string.
        return new CloudDrivePostOperation<BulkResponse>(
                mConfiguration, mConnectionFactory,
                new SinglePartPostRequestWriter<BulkAddRemoveChildRequest>(
                        request, BulkAddRemoveChildRequestSerializer.INSTANCE),
                BulkResponseDeserializer.INSTANCE, requestPath, true,
                "bulkAddRemoveChild", mMetricListener, request.getClass());
    }

    /**
     * List all of the nodes that are in the trash of the customers Amazon Cloud Drive account.
     * @param request List trash request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<ListNodeResponse> listTrash(@Nonnull final ListTrashRequest request)
            throws CloudDriveException {
        AssertUtils.assertNotNull(request, "The request cannot be null.");

        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath("trash", RESOURCE_VERSION);
        requestPath.addRequestParameters(request);

        return new CloudDriveMethodOperation<ListNodeResponse>(mConfiguration,
                mConnectionFactory, "GET", requestPath, ListNodeResponseDeserializer.INSTANCE,
                "listTrash", mMetricListener, request.getClass());
    }

    /**
     * Send the nominated node to the trash of the customers Amazon Cloud Drive account.
     * @param request Put node request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<NodeInfoResponse> moveNodeToTrash(@Nonnull final PutNodeRequest request)
            throws CloudDriveException {
        // The id is appended after "trash/", so an empty id would address the trash collection
        // itself.
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(request.getId(), "The node id must be provided to move to trash.");

        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath("trash/" + request.getId(), RESOURCE_VERSION);
        requestPath.addRequestParameters(request);

        // A PUT with no body. The node to trash is named only by the path.
        return new CloudDriveMethodOperation<NodeInfoResponse>(mConfiguration, mConnectionFactory,
                "PUT", requestPath, NodeInfoResponseDeserializer.INSTANCE,
                "moveNodeToTrash",  mMetricListener, request.getClass());
    }

    /**
     * Restore the nominated node from the trash of the customers Amazon Cloud Drive account.
     * @param request Restore node request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<NodeInfoResponse> restoreNodeFromTrash(
            @Nonnull final RestoreRequest request) throws InvalidParameter {
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(request.getId(), "The node id must be provided to restore from trash.");
        // This changes the caller's request. The version is set before the operation is returned,
        // so it is in place when the body is serialized.
        request.setResourceVersion(RESOURCE_VERSION);

        final SinglePartPostRequestWriter<RestoreRequest> requestWriter =
                new SinglePartPostRequestWriter<RestoreRequest>(
                        request, RestoreRequestSerializer.INSTANCE);
        // The path has the form "trash/{id}/restore", so the node id must not be empty.
        final String operation = "trash/" + request.getId() + "/restore";
        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath(operation, RESOURCE_VERSION);
        requestPath.addRequestParameters(request);

        return new CloudDrivePostOperation<NodeInfoResponse>(mConfiguration,
                mConnectionFactory, requestWriter,
                NodeInfoResponseDeserializer.INSTANCE, requestPath, "restoreNodeFromTrash",
                mMetricListener, request.getClass());
    }

    /**
     * Move or restore the nominated list of nodes from the trash the customers Amazon Cloud Drive account.
     * @param request Move or restore nodes from trash request.
     * @return Operation that will perform the request.
     */
    public CloudDriveOperation<BulkResponse> trashOrRestoreNodes(
            @Nonnull final BulkTrashRestoreRequest request) throws CloudDriveException {
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(request.getValue(), "The list of nodes must be provided");
        AssertUtils.assertNotNullOrEmpty(request.getOp(), "The operation type must be provided.");
        // Any value other than exactly "true" becomes "false". That includes null, "TRUE" and
        // "yes", so the request always carries an explicit recurse flag. The caller's request
        // object is changed.
        if (!"true".equals(request.getRecurse())) {
            request.setRecurse("false");
        }
        // This changes the caller's request, in the same way as addOrRemoveChildrenFromParent.
        request.setResourceVersion(RESOURCE_VERSION);

        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath("trash", RESOURCE_VERSION);
        requestPath.addRequestParameters(request);

        // The metric name, "bulkTrashRestoreRequest", differs from the method name.
        return new CloudDrivePostOperation<BulkResponse>(mConfiguration, mConnectionFactory,
                new SinglePartPostRequestWriter<BulkTrashRestoreRequest>(
                        request, BulkTrashRestoreRequestSerializer.INSTANCE),
                BulkResponseDeserializer.INSTANCE, requestPath, true,
                "bulkTrashRestoreRequest", mMetricListener, request.getClass());
    }

    /**
     * Clears both the shared endpoints cache and the endpoints held on this client's
     * configuration. Clearing only one would let the other keep supplying the old endpoints.
     */
    public void clearEndpoints() {
        mEndpointsCache.clear();
        mConfiguration.clearEndpoints();
    }

    /**
     * Only valid on a client built with a SourceInfoCache, since the shorter constructors leave
     * mSourceInfoCache null. Both the cache and the configuration's copy are cleared.
     */
    public void clearSourceInfo () {
        mSourceInfoCache.clear();
        mConfiguration.clearSourceInfo();
    }

    /**
     * Package-private, so other classes in this package can build paths with the same
     * configuration and endpoints cache.
     */
    RequestPathGenerator getRequestPathGenerator () {
        return mRequestPathGenerator;
    }

    /**
     * Get the list of plans available to the customer.
     * @param request The request.
     * @return The operation that will perform the request.
     * @throws CloudDriveException
     */
    public CloudDriveOperation<GetServicePlansResponse> getServicePlans(
            @Nonnull final GetServicePlansRequest request) throws CloudDriveException {
        AssertUtils.assertNotNull(request, "The request cannot be null.");

        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath("account/plans");
        requestPath.addRequestParameters(request);

        return new CloudDriveMethodOperation<GetServicePlansResponse>(
                mConfiguration,
                mConnectionFactory,
                "GET", requestPath,
                GetServicePlansResponseDeserializer.INSTANCE,
                "getServicePlans", mMetricListener, request.getClass());
    }

    /**
     * Subscribe a customer to a plan.
     * @param request The request.
     * @return The operation that will perform the request.
     * @throws CloudDriveException
     */
    public CloudDriveOperation<SubscribePlanResponse> subscribePlan(
            @Nonnull final SubscribePlanRequest request) throws CloudDriveException {
        // Plan id, pending plan id and marketplace id are all required. An empty string fails just
        // like null.
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(request.getPlanId(), "The plan id must be provided.");
        AssertUtils.assertNotNullOrEmpty(request.getPendingPlanId(),
                "The pending plan id must be provided.");
        AssertUtils.assertNotNullOrEmpty(request.getMarketplaceId(),
                "The marketplace id must be provided.");

        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath("account/subscriptions");
        requestPath.addRequestParameters(request);

        // The same "account/subscriptions" path as getSubscriptions, but sent as a POST with a
        // body.
        return new CloudDrivePostOperation<SubscribePlanResponse>(
                mConfiguration, mConnectionFactory,
                new SinglePartPostRequestWriter<SubscribePlanRequest>(
                        request, SubscribePlanRequestSerializer.INSTANCE),
                SubscribePlanResponseDeserializer.INSTANCE, requestPath, false,
                "subscribePlan", mMetricListener, request.getClass());
    }

    /**
     * Get the customers plan subscriptions.
     * @param request The request.
     * @return The operation that will perform the request.
     * @throws CloudDriveException
     */
    public CloudDriveOperation<GetSubscriptionsResponse> getSubscriptions(
            @Nonnull final GetSubscriptionsRequest request) throws CloudDriveException {
        AssertUtils.assertNotNull(request, "The request cannot be null.");

        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath("account/subscriptions");
        requestPath.addRequestParameters(request);
        // Each entry becomes its own "include" parameter. For example, ["a", "b"] sends include=a
        // and include=b. A null list adds none, and so does an empty one.
        if (request.getInclude() != null) {
            for(String include : request.getInclude()) {
                requestPath.addParameter("include", include);
            }
        }

        return new CloudDriveMethodOperation<GetSubscriptionsResponse>(
                mConfiguration,
                mConnectionFactory,
                "GET", requestPath,
                GetSubscriptionsResponseDeserializer.INSTANCE,
                "getSubscriptions", mMetricListener, request.getClass());
    }

    /**
     * Get the customers splash settings.
     * @param request The request.
     * @return The operation that will perform the request.
     * @throws CloudDriveException
     */
    public CloudDriveOperation<GetSplashResponse> getSplash(
            @Nonnull final GetSplashRequest request) throws CloudDriveException {
        AssertUtils.assertNotNull(request, "The request cannot be null.");

        final RequestPathGenerator.RequestPath requestPath =
                mRequestPathGenerator.createMetaDataEndpointRequestPath("account/splash");
        requestPath.addRequestParameters(request);
        final String deviceType = request.getDeviceType();
        // The deviceType parameter is left off entirely when the value is null or empty, so an
        // empty value is never sent.
        if(deviceType != null && !deviceType.isEmpty()) {
            requestPath.addParameter("deviceType", request.getDeviceType());
        }

        // The language goes to the operation constructor, not to the query string. It is the only
        // call in this client that passes one.
        return new CloudDriveMethodOperation<GetSplashResponse>(
                mConfiguration,
                mConnectionFactory,
                "GET", requestPath,
                GetSplashResponseDeserializer.INSTANCE,
                "getSplash", mMetricListener, request.getClass(), request.getLanguage());
    }

    /**
     * Set the device information for the source.
     *
     * @param request The request.
     * @return The operation that will perform the request.
     * @throws CloudDriveException
     */
    public CloudDriveOperation<SourceInfoResponse> setupSource(
            @Nonnull final SetupSourceRequest request) throws CloudDriveException {
        // All four source fields are required; any empty one fails before the POST is built.
        AssertUtils.assertNotNull(request, "The request cannot be null.");
        AssertUtils.assertNotNullOrEmpty(request.getDeviceClass(), "The device class must be provided.");
        AssertUtils.assertNotNullOrEmpty(request.getDevicePlatform(), "The device platform must be provided.");
        AssertUtils.assertNotNullOrEmpty(request.getSourceApplicationName(),
            "The source application name must be provided");
        AssertUtils.assertNotNullOrEmpty(request.getSourceVersion(), "The source version must be provided");

        final RequestPathGenerator.RequestPath requestPath =
            mRequestPathGenerator.createMetaDataEndpointRequestPath("account/source");
        requestPath.addRequestParameters(request);

        return new CloudDrivePostOperation<SourceInfoResponse>(
            mConfiguration, mConnectionFactory,
            new SinglePartPostRequestWriter<SetupSourceRequest>(
                request, SetupSourceRequestSerializer.INSTANCE),
            SourceInfoResponseDeserializer.INSTANCE, requestPath, false,
            "setupSource", mMetricListener, request.getClass());
    }
}
