/*
 * Lists Cloud Drive folders on demand while an account's first metadata sync is still running.
 * Each page of children is saved into the local metadata store, and an outcome code goes back
 * through the ResultReceiver carried in the intent. Callers build intents with getListIntent,
 * which picks the "list_root" or "list_node" action and stamps a start time. onHandleIntent checks
 * the cold-boot flag first and replies with the finish code when it is set. Successful listings
 * are recorded in static state that isNodeListed reads and clearListedNodes resets.
 */
package com.amazon.drive.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.extended.model.ListChildrenExtendedResponse;
import com.amazon.clouddrive.extended.model.ListNodesExtendedResponse;
import com.amazon.clouddrive.extended.model.NodeExtended;
import com.amazon.clouddrive.extended.model.deserializer.ListChildrenExtendedResponseDeserializer;
import com.amazon.clouddrive.internal.CloudDriveMethodOperation;
import com.amazon.clouddrive.internal.OperationFactory;
import com.amazon.clouddrive.internal.RequestAssertUtils;
import com.amazon.clouddrive.internal.RequestPathGenerator;
import com.amazon.clouddrive.model.ListChildrenRequest;
import com.amazon.clouddrive.model.ListNodesRequest;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.CloudDriveServiceClientManager;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.mixtape.persist.MixtapePersistClient;
import com.amazon.mixtape.provider.CloudNodesContract;
import com.amazon.mixtape.sync.MetadataSyncException;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;

/**
 * This handles cold booting the app, and keeping track of whether or not the cold boot has
 * finished.
 */
public class ColdBootHelperService extends IntentService {
    /**
     * Class.toString yields "class " followed by the full class name. That string names the worker
     * thread, tags logs, and matches the preferences file name read in isColdBootFinished.
     */
    private static final String TAG = ColdBootHelperService.class.toString();
    private static final String METRIC_TAG = ColdBootHelperService.class.getSimpleName();
    /**
     * The root is tracked by this flag rather than by id, because callers ask about the root with
     * a null or empty id.
     */
    private static final AtomicBoolean rootListed = new AtomicBoolean(false);
    /**
     * Synchronized because the service's worker thread adds ids while UI code may read them
     * through isNodeListed.
     */
    private static final Set<String> listedNodeSet = Collections.synchronizedSet(new HashSet<String>());

    private MixtapePersistClient mCDSClient;
    private MetricsReporter mMetricsReporter;

    public ColdBootHelperService() {
        super(TAG);
    }

    /**
     * @return true if the given nodeId has been listed.
     */
    public static boolean isNodeListed(String nodeId) {
        ApplicationScope.getIdentityManager().getMAPAccountSharedPref();
        // A null or empty id means the root, so it is answered from rootListed; any other id is
        // looked up in the set.
        return TextUtils.isEmpty(nodeId) ? rootListed.get() : listedNodeSet.contains(nodeId);
    }

    /**
     * Clear lists of listed nodes
     */
    public static void clearListedNodes() {
        // After both resets, isNodeListed answers false for every node until new listings
        // complete.
        rootListed.set(false);
        listedNodeSet.clear();
    }

    /**
     * Creates a new intent to communicate with this service with the given result
     * receiver.
     */
    private static Intent createIntent(final Context context, final ListNodeResultReceiver listener) {
        final Intent intent = new Intent(context, ColdBootHelperService.class);
        // onHandleIntent subtracts this elapsedRealtime stamp from its own to record how long the
        // intent waited in the service queue.
        intent.putExtra("start_time", SystemClock.elapsedRealtime());
        // The receiver is parcelled into the intent, and every outcome of onHandleIntent is
        // reported through it.
        intent.putExtra("result_listener", listener);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Create our mixtape client
        mCDSClient = ApplicationScope.getCloudDriveServiceClient();
        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Check if the cold boot has finished.
        boolean isComplete = true;
        // The provider is queried only while the cached flag is false. Once it reads true, this
        // handler skips the query and short-circuits.
        if (!isColdBootFinished()) {
            refreshIsColdBootFinished();
            isComplete = isColdBootFinished();
        }
        final long endTime = SystemClock.elapsedRealtime();
        // If the extra is missing, the default equals endTime, so the recorded queue time is zero.
        final long startTime = intent.getLongExtra("start_time", endTime);
        mMetricsReporter.recordTiming(METRIC_TAG, Metric.COLD_BOOT_LIST_QUEUE_TIME, endTime - startTime,
                TimeUnit.MILLISECONDS);
        // Are we finished with the cold boot?
        final ResultReceiver reciever =
                intent.getParcelableExtra("result_listener");
        // When the cold boot is finished, the finish code is sent for either action and no listing
        // happens.
        if (isComplete) {
            reciever.send(ListNodeResultReceiver.LIST_NODE_COLD_BOOT_FINISH, null);
            return;
        }
        // The action chosen in getListIntent selects between listing the root and listing a given
        // node.
        if (intent.getAction().equals("list_root")) {
            final ListNodesRequest getChildrenRequest = new ListNodesRequest();
            // The server is asked for nodes flagged as root instead of listing by id, because the
            // root id is not yet known.
            getChildrenRequest.filters = "isRoot:true";
            try {
                final ListNodesExtendedResponse response = mCDSClient.listNodesExtended(getChildrenRequest);
                // Save the root node and then list it
                mCDSClient.mLazyCloudMetadataStore.get().saveNodes(response.mData);
                final List<NodeExtended> nodes = response.mData;
                // The returned nodes have already been saved by this point; an empty result still
                // counts as an error because there is no root to list.
                if (nodes.size() <= 0) {
                    reciever.send(ListNodeResultReceiver.LIST_NODE_ERROR, null);
                    return;
                }
                // The first returned node is taken as the root, and its id drives the paged child
                // listing.
                final String rootNodeId = nodes.get(0).id;
                final long start = SystemClock.elapsedRealtime();
                final int totalSaved = listChildrenHelper(rootNodeId);
                final long timeToList = SystemClock.elapsedRealtime() - start;
                mMetricsReporter.recordTiming(METRIC_TAG, Metric.COLD_BOOT_LIST_ROOT_CHILDREN_TIME, timeToList,
                        TimeUnit.MILLISECONDS);
                mMetricsReporter.recordCount(METRIC_TAG, Metric.COLD_BOOT_LIST_ROOT_CHILDREN_COUNT, totalSaved);
                // Set only after every page has been saved. A failure part way through leaves the
                // root reported as unlisted.
                rootListed.set(true);
                // For example, a root with 0 children gets CLOSE_OPEN, so the spinner can close on
                // an empty folder; 37 children gets KEEP_OPEN.
                reciever.send(totalSaved == 0 ? ListNodeResultReceiver.LIST_NODE_CLOSE_OPEN
                        : ListNodeResultReceiver.LIST_NODE_KEEP_OPEN, null);
                return;
            } catch (CloudDriveException | InterruptedException | MetadataSyncException e) {
                Log.e(TAG, "Error occurred listing the root node", e);
            }
            // Reached only when one of the caught exceptions interrupted the root listing.
            reciever.send(ListNodeResultReceiver.LIST_NODE_ERROR, null);
            return;
        } else if (intent.getAction().equals("list_node")) {
            // Get the list of children of the node that was requested
            final String nodeId = intent.getStringExtra("node_Id");
            try {
                // We're only listing one node right here
                final long start = SystemClock.elapsedRealtime();
                // Returns the count summed over all pages of this node's children.
                final int totalNodes = listChildrenHelper(nodeId);
                final long timeToList = SystemClock.elapsedRealtime() - start;
                mMetricsReporter.recordTiming(METRIC_TAG, Metric.COLD_BOOT_LIST_CHILDREN_TIME, timeToList,
                        TimeUnit.MILLISECONDS);
                mMetricsReporter.recordCount(METRIC_TAG, Metric.COLD_BOOT_LIST_CHILDREN_COUNT, totalNodes);
                // Recorded only after all pages are saved, so a later screen for this node can
                // skip waiting for the listing.
                listedNodeSet.add(nodeId);
                reciever.send(totalNodes == 0 ? ListNodeResultReceiver.LIST_NODE_CLOSE_OPEN
                        : ListNodeResultReceiver.LIST_NODE_KEEP_OPEN, null);
            } catch (CloudDriveException | InterruptedException | MetadataSyncException e) {
                // Something went wrong
                reciever.send(ListNodeResultReceiver.LIST_NODE_ERROR, null);
                // The error code was already sent before logging, so the listener can offer a
                // retry.
                Log.e(TAG, "Error occurred listing children of :" + nodeId, e);
            }
        }
    }

    /**
     * Returns the total number of children saved.
     */
    private int listChildrenHelper(final String pathToList) throws MetadataSyncException,
            CloudDriveException, InterruptedException {
        // One request object is reused for every page; only its startToken changes between
        // iterations.
        final ListChildrenRequest getChildrenRequest = new ListChildrenRequest(pathToList);
        getChildrenRequest.startToken = null;
        // The total number of children saved for this folder
        int totalChildrenSaved = 0;
        // Whether the paging for the folder has finished
        boolean finishedPaging = false;
        // Each pass fetches one page, saves it, and records metrics. The loop ends when the server
        // returns no continuation token.
        while (!finishedPaging) {
            final long startTime = SystemClock.elapsedRealtime();
            // Build and run the list children request for the current page
            final OperationFactory operationFactory = mCDSClient.mOperationFactory;
            final JsonDeserializer deserializer = ListChildrenExtendedResponseDeserializer.INSTANCE;
            // These checks run every page and throw if the request or its id is missing, before
            // any network call.
            RequestAssertUtils.assertNotNull(getChildrenRequest, "The request cannot be null.");
            RequestAssertUtils.assertNotNullOrEmpty(getChildrenRequest.id,
                    "An id must be provided for a list children request.");
            // Builds the metadata endpoint path nodes/<id>/children, then adds the resource
            // version and the request's parameters.
            final RequestPathGenerator.RequestPath path = operationFactory.mRequestPathGenerator
                    .createMetaDataEndpointRequestPath("nodes/" + getChildrenRequest.id + "/children");
            OperationFactory.appendResourceVersion(path);
            path.addRequestParameters(getChildrenRequest);
            path.addParameter("assetMapping", getChildrenRequest.assetMapping);
            path.addParameter("tempLink", getChildrenRequest.tempLink);
            // The operation runs synchronously on the service's worker thread via call(), and its
            // result is cast to the extended response type.
            final ListChildrenExtendedResponse response = (ListChildrenExtendedResponse) new CloudDriveMethodOperation<>(
                    operationFactory, operationFactory.mClientConfiguration, operationFactory.mAccountConfiguration,
                    operationFactory.mSourceInfoGenerator, "GET", path, deserializer, "listChildren",
                    operationFactory.mMetricListener, getChildrenRequest.getClass()).call();
            // Save each node
            mCDSClient.mLazyCloudMetadataStore.get().saveNodes(response.mData);
            // Record the amount of time spent listing children
            final int totalSaved = response.mData.size();
            // Covers the request plus saving its nodes, since startTime was taken at the top of
            // the pass.
            final long timeSpentListing = SystemClock.elapsedRealtime() - startTime;
            mMetricsReporter.recordTiming(METRIC_TAG, Metric.COLD_BOOT_LIST_CHILDREN_TIME_PER_REQUEST,
                    timeSpentListing, TimeUnit.MILLISECONDS);
            // Guards the per-node division. For example, 900 ms for 45 nodes records 20 ms per
            // node, while an empty page records its time under a separate metric.
            if (totalSaved > 0) {
                mMetricsReporter.recordTiming(METRIC_TAG,
                        Metric.COLD_BOOT_LIST_CHILDREN_TIME_PER_NODE, timeSpentListing / totalSaved,
                        TimeUnit.MILLISECONDS);
            } else {
                mMetricsReporter.recordTiming(METRIC_TAG, Metric.COLD_BOOT_LIST_CHILDREN_TIME_NO_NODES,
                        timeSpentListing, TimeUnit.MILLISECONDS);
            }
            // For example, pages of 200, 200 and 13 children sum to 413.
            totalChildrenSaved += totalSaved;
            // A non-null token is fed back as the next page's start token; null marks the last
            // page.
            if (response.nextToken != null) {
                getChildrenRequest.startToken = response.nextToken;
            } else {
                finishedPaging = true;
            }
        }
        return totalChildrenSaved;
    }

    /**
     * Refresh whether or not the cold boot is complete.
     */
    private static void refreshIsColdBootFinished() {
        // The content provider URI is scoped to the current account id held in shared preferences.
        final ContentResolver contentResolver = ApplicationScope.mContext.getContentResolver();
        final String userId = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();

        Cursor cursor = null;
        final Uri uri = CloudNodesContract.AccountMetadataStates.getContentUri(
                CloudDriveServiceClientManager.getCloudNodesProviderAuthority(), userId);
        try {
            // Sorting by _id descending with LIMIT 1 reads only the newest account metadata state
            // row.
            cursor = contentResolver.query(uri, new String[] { "state" },
                    null, null, "_id DESC LIMIT 1");
            // With no cursor or no row, the stored flag is left unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                // Only the exact state "READY" counts as finished; any other state stores false.
                final boolean coldBootFinished = cursor.getString(0).equals("READY");
                ApplicationScope.getUserSpecificSharedPreferences().edit()
                        .putBoolean("cold_boot_finished", coldBootFinished).apply();
            }
        } finally {
            // Closes the cursor even when the query or read throws.
            IOUtils.closeQuietly(cursor);
        }
    }

    /**
     * Check the shared preferences to see if the cold boot has finished.
     */
    public static boolean isColdBootFinished() {
        // The old, non user specific file may still hold the cold boot status from 1.0
        final SharedPreferences oldSharedPreferences = ApplicationScope.mContext.getSharedPreferences(
                "class com.amazon.drive.service.ColdBootHelperService", 0/* private file */);
        // The user-specific preferences hold the authoritative flag. The other file is consulted
        // only to decide whether a refresh is needed.
        final SharedPreferences sharedPreferences = ApplicationScope.getUserSpecificSharedPreferences();
        Log.d(TAG, "Checking if user has upgraded from 1.0 and a cold boot status update is required");
        // Defaults to false when the older file has no such key, which skips the refresh.
        final boolean oldColdBootKey = oldSharedPreferences.getBoolean("cold_boot_finished", false);
        // Do we have the new boolean specific to this user
        final boolean newColdBootKey = sharedPreferences.contains("cold_boot_finished");
        // If the user had an older cold boot status, and doesn't have the new one, we need to refresh
        if (oldColdBootKey && !newColdBootKey) {
            Log.d(TAG, "User cold booted on 1.0 refresh required");
            // Stores a user-specific value read from the provider, so this refresh does not repeat
            // once that key exists.
            refreshIsColdBootFinished();
        }
        // Preferences are fetched again so a value just written by the refresh is read; a missing
        // key reads as false.
        return ApplicationScope.getUserSpecificSharedPreferences().getBoolean("cold_boot_finished", false);
    }

    /**
     * Get the list intent for the given node id.
     */
    public static Intent getListIntent(final Context context, final String nodeId,
            final ListNodeResultReceiver listener) {
        final Intent ret;
        // If the node id is null, we are listing the root
        if (nodeId == null) {
            // Only a null id selects the root; an empty string still goes through list_node.
            ret = createIntent(context, listener);
            ret.setAction("list_root");
        } else {
            ret = createIntent(context, listener);
            ret.setAction("list_node");
            // The key "node_Id" must match the one onHandleIntent reads for the list_node action.
            ret.putExtra("node_Id", nodeId);
        }
        return ret;
    }

}
