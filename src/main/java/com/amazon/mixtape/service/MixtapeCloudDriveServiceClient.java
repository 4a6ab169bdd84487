/*
 * Extends the Cloud Drive client with "Persist" variants of node calls: each one takes the
 * operation the base client builds and wraps it in a MixtapePersistResponseOperation. That
 * wrapper's call() runs the request, saves the nodes that a matching extractor pulls from the
 * response into the account's metadata store, and only then returns the response. All wrappers
 * from one client share one Lazy store holder, built from the context, account id and authority
 * given to the constructor. The narrower constructors delegate to the widest one and differ only
 * in what they pass to the superclass.
 */
package com.amazon.mixtape.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.clouddrive.service.android.client.AuthenticatedURLConnectionFactory;
import com.amazon.clouddrive.service.android.client.CloudDriveConfiguration;
import com.amazon.clouddrive.service.android.client.CloudDriveOperation;
import com.amazon.clouddrive.service.android.client.CloudDriveServiceClient;
import com.amazon.clouddrive.service.android.client.EndpointsCache;
import com.amazon.clouddrive.service.android.client.SourceInfoCache;
import com.amazon.clouddrive.service.android.client.metrics.MetricListener;
import com.amazon.clouddrive.service.exceptions.CloudDriveException;
import com.amazon.clouddrive.service.model.Changes;
import com.amazon.clouddrive.service.model.ChangesRequest;
import com.amazon.clouddrive.service.model.GetNodeRequest;
import com.amazon.clouddrive.service.model.ListChildrenRequest;
import com.amazon.clouddrive.service.model.ListNodeRequest;
import com.amazon.clouddrive.service.model.ListNodeResponse;
import com.amazon.clouddrive.service.model.NodeInfoResponse;
import com.amazon.clouddrive.service.model.PostNodeRequest;
import com.amazon.clouddrive.service.model.PutNodeRequest;
import com.amazon.clouddrive.service.model.Settings;
import com.amazon.clouddrive.service.model.UpdateNodeRequest;
import com.amazon.clouddrive.service.model.UpdateNodeResponse;
import com.amazon.mixtape.account.AccountContextFactory;
import com.amazon.mixtape.utils.Lazy;

import javax.annotation.Nonnull;

public class MixtapeCloudDriveServiceClient extends CloudDriveServiceClient {
	/**
	 * Shared by every operation this client returns. The store and its writable database are
	 * created in instantiateItem, not in the constructor, so building the client opens no
	 * database.
	 */
	private final Lazy<MetadataStore> mLazyCloudMetadataStore;

	public MixtapeCloudDriveServiceClient(CloudDriveConfiguration config,
			AuthenticatedURLConnectionFactory connectionFactory,
			EndpointsCache endpointCache, final Context context,
			final String accountId, final String authority) {
		// Passes null for both the metric listener and the source info cache to the widest
		// constructor.
		this(config, connectionFactory, endpointCache, null, null, context, accountId,
				authority);
	}

	public MixtapeCloudDriveServiceClient(CloudDriveConfiguration config,
			AuthenticatedURLConnectionFactory connectionFactory,
			EndpointsCache endpointCache, MetricListener listener,
			final Context context, final String accountId,
			final String authority) {
		// Passes null only for the source info cache.
		this(config, connectionFactory, endpointCache, listener, null, context,
				accountId, authority);
	}

	public MixtapeCloudDriveServiceClient(CloudDriveConfiguration config,
			AuthenticatedURLConnectionFactory connectionFactory,
			EndpointsCache endpointCache, MetricListener listener,
			SourceInfoCache sourceInfoCache, final Context context,
			final String accountId, final String authority) {
		super(config, connectionFactory, endpointCache, listener, sourceInfoCache);
		mLazyCloudMetadataStore = new Lazy<MetadataStore>() {
			@Override
			protected MetadataStore instantiateItem() {
				// Opens the writable database of the context tied to this accountId. Context,
				// accountId and authority are captured from the constructor, so the store is bound
				// to the account this client was built for.
				SQLiteDatabase database = AccountContextFactory.getContextForAccountId(context, accountId).getWritableDatabase();
				return new CloudMetadataStore(context, authority, accountId,
						database);
			}
		};
	}

	public UpdateNodeResponse updateFavoritePersist(String id, boolean isFavorite)
			throws CloudDriveException {
		// Only the favorite flag is set, and the request carries just the node id and this
		// settings object.
		Settings settings = new Settings();
		settings.setFavorite(isFavorite);

		UpdateNodeRequest request = new UpdateNodeRequest();
		request.setId(id);
		request.setSettings(settings);
		// Runs the operation at once instead of returning it. The call blocks on the network
		// request and then saves the updated node, and a MetadataSyncException from saving is
		// rethrown as NoRetryException.
		return updateNodePersist(request).call();
	}

	public UpdateNodeResponse updateHiddenPersist(String id, boolean isHidden)
			throws CloudDriveException {
		Settings settings = new Settings();
		settings.setHidden(isHidden);

		UpdateNodeRequest request = new UpdateNodeRequest();
		request.setId(id);
		request.setSettings(settings);
		return updateNodePersist(request).call();
	}

	public CloudDriveOperation<NodeInfoResponse> createNodePersist(
			@Nonnull PostNodeRequest request) throws CloudDriveException {
		// Nothing is sent here; the base operation is only built. The request goes out, followed
		// by the save, when call() is invoked on the returned wrapper.
		CloudDriveOperation<NodeInfoResponse> createNodeOp = super.createNode(request);
		return new MixtapePersistResponseOperation<NodeInfoResponse>(createNodeOp,
				NodeExtractors.NODE_INFO_RESPONSE_EXTRACTOR, mLazyCloudMetadataStore);
	}

	public CloudDriveOperation<UpdateNodeResponse> updateNodePersist(
			@Nonnull UpdateNodeRequest request) throws CloudDriveException {
		CloudDriveOperation<UpdateNodeResponse> updateNodeOp = super.updateNode(request);
		// Update responses need their own extractor, while create, get and trash share
		// NODE_INFO_RESPONSE_EXTRACTOR.
		return new MixtapePersistResponseOperation<UpdateNodeResponse>(updateNodeOp,
				NodeExtractors.UPDATE_NODE_RESPONSE_EXTRACTOR, mLazyCloudMetadataStore);
	}

	public CloudDriveOperation<ListNodeResponse> listNodesPersist(
			@Nonnull ListNodeRequest request) throws CloudDriveException {
		CloudDriveOperation<ListNodeResponse> listNodesOp = super.listNodes(request);
		return new MixtapePersistResponseOperation<ListNodeResponse>(listNodesOp,
				NodeExtractors.LIST_NODE_RESPONSE_EXTRACTOR, mLazyCloudMetadataStore);
	}

	public CloudDriveOperation<ListNodeResponse> listChildrenPersist(
			@Nonnull ListChildrenRequest request) throws CloudDriveException {
		CloudDriveOperation<ListNodeResponse> listChildrenOp = super.listChildren(request);
		// List nodes and list children both yield a ListNodeResponse, so they share one extractor.
		return new MixtapePersistResponseOperation<ListNodeResponse>(listChildrenOp,
				NodeExtractors.LIST_NODE_RESPONSE_EXTRACTOR, mLazyCloudMetadataStore);
	}

	public CloudDriveOperation<NodeInfoResponse> getNodePersist(
			@Nonnull GetNodeRequest request) throws CloudDriveException {
		CloudDriveOperation<NodeInfoResponse> getNodeOp = super.getNode(request);
		return new MixtapePersistResponseOperation<NodeInfoResponse>(getNodeOp,
				NodeExtractors.NODE_INFO_RESPONSE_EXTRACTOR, mLazyCloudMetadataStore);
	}

	public CloudDriveOperation<NodeInfoResponse> moveNodeToTrashPersist(
			@Nonnull PutNodeRequest request) throws CloudDriveException {
		CloudDriveOperation<NodeInfoResponse> moveNodeToTrashOp = super.moveNodeToTrash(request);
		return new MixtapePersistResponseOperation<NodeInfoResponse>(moveNodeToTrashOp,
				NodeExtractors.NODE_INFO_RESPONSE_EXTRACTOR, mLazyCloudMetadataStore);
	}

	public CloudDriveOperation<Changes> getChangesPersist(
			@Nonnull ChangesRequest request) {
		// Unlike the other persist methods, this one declares no CloudDriveException, so failures
		// only show when call() runs.
		CloudDriveOperation<Changes> getChangesOp = super.getChanges(request);
		return new MixtapePersistResponseOperation<Changes>(getChangesOp,
				NodeExtractors.CHANGES_NODE_EXTRACTOR, mLazyCloudMetadataStore);
	}
}
