/*
 * Creates a shared collection folder on the service, adds the given nodes to it and returns the
 * collection's share URL. execute names the collection after the first node, plus a count when
 * there are several, and creates it. addNodesToSharedCollection then submits PATCH bulk-add
 * requests of up to 25 children each to the client's executor and blocks on a latch sized to the
 * total child count. The AsyncHandler callbacks run per batch, count the latch down once per child
 * in that batch and add failed children to an atomic counter, which is read after the wait for
 * metrics. execute must run off the main thread.
 */
package com.amazon.drive.cds.operation;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.exceptions.NoRetryException;
import com.amazon.clouddrive.extended.AmazonCloudDriveExtendedClient;
import com.amazon.clouddrive.extended.model.BulkAddRemoveChildRequest;
import com.amazon.clouddrive.extended.model.BulkAddRemoveChildResponse;
import com.amazon.clouddrive.extended.model.CreateNodeExtendedResponse;
import com.amazon.clouddrive.extended.model.deserializer.BulkAddRemoveChildResponseDeserializer;
import com.amazon.clouddrive.extended.model.serializer.BulkAddRemoveChildRequestSerializer;
import com.amazon.clouddrive.handlers.AsyncHandler;
import com.amazon.clouddrive.internal.CloudDriveBodyOperation;
import com.amazon.clouddrive.internal.ExtendedOperationFactory;
import com.amazon.clouddrive.internal.RequestPathGenerator;
import com.amazon.clouddrive.internal.SinglePartPostRequestWriter;
import com.amazon.clouddrive.model.CloudDriveRequest;
import com.amazon.clouddrive.model.CreateNodeRequest;
import com.amazon.clouddrive.model.serializer.JsonSerializer;
import com.amazon.clouddrive.utils.AssertUtils;
import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.drive.util.Optional;
import com.amazon.mixtape.persist.MixtapePersistClient;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates a folder that's comprised of the items listed in nodeIds. The responsibility to retry
 * (or inform) the user is the consumer of this task.
 */
public class SharedCollectionOperation implements AsyncHandler {
    private static final String TAG = SharedCollectionOperation.class.toString();
    private static final String METRICS_TAG = SharedCollectionAsyncTask.class.getSimpleName();

    /**
     * Starts at nodeIds.size() and is never reset, so only the first wait on an instance blocks.
     * For example, 30 ids give a count of 30, drained by batches of 25 and 5.
     */
    private final CountDownLatch mAddChildrenCounter;
    private final ContentResolver mContentResolver;
    private final MixtapePersistClient mCdsClient;
    private final List<String> mChildrenNodeIds;
    /**
     * Counts children reported as failed across all batches; it is updated from executor threads,
     * hence atomic.
     */
    private final AtomicInteger mFailedChildren;
    private final MetricsReporter mMetricsReporter;

    public SharedCollectionOperation(MixtapePersistClient cdsClient,
            ContentResolver contentResolver, List<String> nodeIds) {
        mCdsClient = cdsClient;
        mContentResolver = contentResolver;
        mAddChildrenCounter = new CountDownLatch(nodeIds.size());
        mChildrenNodeIds = nodeIds;
        mFailedChildren = new AtomicInteger();
        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);

        // Only an empty list is rejected; lists longer than 25 are accepted and split into batches
        // later.
        if (mChildrenNodeIds.size() == 0) {
            throw new IllegalStateException(String.format(
                    "Must call with at least one and at most %d nodes.",
                    25));
        }
    }

    public final Uri execute() throws CloudDriveException, InterruptedException {
        // The method blocks on network calls and on a latch, so it refuses to run on the main
        // looper thread.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            throw new RuntimeException("Must not be executed on the main thread.");
        }

        Uri shareUri = Uri.EMPTY;
        final long requestStartTime = SystemClock.elapsedRealtime();
        try {
            // Use the name of the first node as the base name of the
            // generated shared collection. Otherwise, use
            // the generic root folder name.
            final Optional<String> firstNodeName =
                    ContentProviderUtil.getNodeName(mContentResolver, mChildrenNodeIds.get(0));
            // Falls back to the root folder name when the first node's name cannot be read.
            final String folderNameForFiles = firstNodeName.mHasValue
                    ? firstNodeName.get()
                    : ApplicationScope.mContext.getString(R.string.folders_list_root_name);
            // With several children the plural template receives the base name and the count; for
            // example, three ids fill it with the first node's name and 3. A single child uses the
            // name unchanged.
            final String collectionName =
                    mChildrenNodeIds.size() != 1 ? String.format(ApplicationScope.mContext
                            .getString(R.string.shared_collection_name_plural), folderNameForFiles,
                            mChildrenNodeIds.size()) : folderNameForFiles;
            final CreateNodeRequest collectionRequest =
                    new CreateNodeRequest(collectionName, "SHARED_COLLECTION");
            final CreateNodeExtendedResponse collectionResult =
                    mCdsClient.createNodeExtended(collectionRequest);
            // The share URL comes from the creation response, so it exists before any child has
            // been added.
            final SharedNode sharedItem =
                    new SharedNode(collectionResult.id, Uri.parse(collectionResult.mShareURL));

            // Partial failures inside the batches do not throw, so the URL is still returned when
            // some children were not added.
            addNodesToSharedCollection(sharedItem, mChildrenNodeIds);

            shareUri = sharedItem.shareURL;

            final long requestEndTime = SystemClock.elapsedRealtime();

            // The timing covers the name lookup, the collection creation and every batch.
            mMetricsReporter.recordTiming(METRICS_TAG, Metric.PUBLIC_URL_CREATION_TIME, requestEndTime
                    - requestStartTime, TimeUnit.MILLISECONDS);
            mMetricsReporter.recordCount(METRICS_TAG, Metric.FOLDER_PUBLIC_URL_CREATED, 1);
        } catch (NoRetryException e) {
            Log.i(TAG, "#execute NoRetryException", e);
            mMetricsReporter.recordCount(METRICS_TAG, Metric.PUBLIC_URL_ERROR_USER, 1);
            throw e;
        } catch (CloudDriveException e) {
            Log.e(TAG, "#execute generic CloudDriveException message: " + e.getMessage(), e);
            mMetricsReporter.recordCount(METRICS_TAG, Metric.PUBLIC_URL_ERROR, 1);
            throw e;
        }

        return shareUri;
    }

    private void addNodesToSharedCollection(SharedNode sharedNode, List<String> children)
            throws CloudDriveException, InterruptedException {
        // For example, 60 ids give the slices [0,25), [25,50) and [50,60); minV caps the last
        // slice at the list size.
        for (int i = 0; i < children.size(); i += 25) {
            final int minV = Math.min(children.size(), i + 25);
            final BulkAddRemoveChildRequest addChildRequest =
                    new BulkAddRemoveChildRequest(sharedNode.nodeId, children.subList(i, minV), "add");

            // Submit the bulk add asynchronously; results are reported back to this handler
            final AmazonCloudDriveExtendedClient client = mCdsClient;
            final ExecutorService executorService = client.mExecutorService;
            final ExtendedOperationFactory operationFactory = client.mOperationFactory;
            // Because i is below the size, each slice holds at least one id, so the empty-list
            // check below cannot fire from this loop.
            AssertUtils.assertNotNull(addChildRequest, "The request cannot be null.");
            AssertUtils.assertNotNullOrEmpty(addChildRequest.parentId, "The parent id must be provided.");
            AssertUtils.assertNotNullOrEmpty(addChildRequest.op, "The operation type must be provided.");
            final Collection nodeIds = addChildRequest.nodeIds;
            if (nodeIds == null || nodeIds.isEmpty()) {
                throw new RuntimeException("The list of children must be provided");
            }
            // Sets the V2 resource version on the request before the writer serializes it.
            addChildRequest.resourceVersion = "V2";
            // Targets nodes/<parentId>/children on the metadata endpoint, sent below as a PATCH
            // with the name bulkAddRemoveChild.
            final RequestPathGenerator.RequestPath path = operationFactory.mRequestPathGenerator
                    .createMetaDataEndpointRequestPath("nodes/" + addChildRequest.parentId + "/children");
            final JsonSerializer serializer = BulkAddRemoveChildRequestSerializer.INSTANCE;
            final SinglePartPostRequestWriter writer =
                    new SinglePartPostRequestWriter<>(addChildRequest, serializer);
            final CloudDriveBodyOperation operation = new CloudDriveBodyOperation<>(operationFactory,
                    operationFactory.mClientConfiguration, operationFactory.mAccountConfiguration,
                    operationFactory.mSourceInfoGenerator, writer, BulkAddRemoveChildResponseDeserializer.INSTANCE,
                    path, "PATCH", "bulkAddRemoveChild", operationFactory.mMetricListener,
                    addChildRequest.getClass());
            // Submission returns immediately; this instance is the handler, so each batch reports
            // back through onSuccess, onError or onCanceled on an executor thread.
            executorService.submit(
                    new AmazonCloudDriveExtendedClient.CallWithHandler(addChildRequest, operation, this));
        }
        // Wait for our each of our children to be added to the shared folder
        mAddChildrenCounter.await();
        final int failedChilden = mFailedChildren.get();
        mMetricsReporter.recordCount(METRICS_TAG, Metric.PUBLIC_URL_PARTIAL_FAILURE, failedChilden);
        mMetricsReporter.recordCount(METRICS_TAG, Metric.PUBLIC_URL_ITEM_COUNT_REQUESTED, children.size());
        // Successful count is requested minus failed; for example, 30 requested with 2 failed
        // gives 28.
        mMetricsReporter.recordCount(METRICS_TAG, Metric.Public_URL_SUCCESSFUL_ITEM_COUNT,
                children.size() - failedChilden);
    }

    @Override
    public final void onCanceled(CloudDriveRequest request) {
        // The whole canceled batch counts as failed, yet its children still release the latch so
        // the wait can finish.
        final BulkAddRemoveChildRequest bulkRequest = (BulkAddRemoveChildRequest) request;
        final int numChildren = bulkRequest.nodeIds.size();
        for (int i = 0; i < bulkRequest.nodeIds.size(); i++) {
            mAddChildrenCounter.countDown();
        }
        mFailedChildren.addAndGet(numChildren);
    }

    @Override
    public final void onError(CloudDriveRequest request, Exception cause) {
        final BulkAddRemoveChildRequest bulkRequest = (BulkAddRemoveChildRequest) request;
        // Every child in the batch is counted as failed, while only one error metric is recorded
        // for the failed batch rather than one per child.
        final int numChildren = bulkRequest.nodeIds.size();
        for (int i = 0; i < numChildren; i++) {
            mAddChildrenCounter.countDown();
        }
        mFailedChildren.addAndGet(numChildren);
        if (cause instanceof NoRetryException) {
            mMetricsReporter.recordCount(METRICS_TAG, Metric.PUBLIC_URL_ERROR_USER, 1);
        } else {
            mMetricsReporter.recordCount(METRICS_TAG, Metric.PUBLIC_URL_ERROR, 1);
        }
    }

    @Override
    public final void onSuccess(CloudDriveRequest request, Object response) {
        final BulkAddRemoveChildRequest bulkRequest = (BulkAddRemoveChildRequest) request;
        final BulkAddRemoveChildResponse bulkResponse = (BulkAddRemoveChildResponse) response;

        // A successful response can still report per-child failures; every child in the batch
        // releases the latch, but only the errorMap entries are added to the failure count.
        for (int i = 0; i < bulkRequest.nodeIds.size(); i++) {
            mAddChildrenCounter.countDown();
        }
        mFailedChildren.getAndAdd(bulkResponse.errorMap.size());
    }

    /**
     * Holds the created collection's id, used as the parent of each bulk add, together with the
     * share URL that execute returns.
     */
    private static final class SharedNode {
        SharedNode(String id, Uri uri) {
            this.nodeId = id;
            this.shareURL = uri;
        }

        @Override
        public final String toString() {
            return String.format("SharedNode {nodeId: %s, shareURL: %s}", nodeId, shareURL.toString());
        }

        final String nodeId;
        final Uri shareURL;
    }
}
