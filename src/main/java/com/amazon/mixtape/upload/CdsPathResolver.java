package com.amazon.mixtape.upload;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.exceptions.ConflictError;
import com.amazon.clouddrive.extended.AmazonCloudDriveExtended;
import com.amazon.clouddrive.extended.model.CreateNodeExtendedResponse;
import com.amazon.clouddrive.extended.model.ListNodesExtendedResponse;
import com.amazon.clouddrive.extended.model.NodeExtended;
import com.amazon.clouddrive.model.CreateNodeRequest;
import com.amazon.clouddrive.model.ListNodesRequest;
import com.amazon.mixtape.provider.CloudNodesContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The CdsPathResolver will resolve a path provided for a {@link UploadRequest} and update the
 * requests parentId to correspond to the given path.
 *
 * This class will attempt to resolve the path from a local mirror of the CDS node graph and
 * will only retrieve the graph from the CDS if necessary. It will automatically fill
 * in the gaps in the local mirror of the CDS node graph in order to minimize future lookups.
 *
 */
public class CdsPathResolver {

    private static final String TAG = CdsPathResolver.class.getSimpleName();

    /**
     * The separator is quoted so it matches literally. A leading separator produces an empty first
     * segment, which the loop skips.
     */
    private static final Pattern PATH_SPLITTER = Pattern.compile(Pattern.quote(System.getProperty("file.separator")));

    /**
     * Each projection has a single column because the extract helpers read only column 0.
     */
    private static final String[] KIND_ID_PROJECTION = { "_id" };
    private static final String[] STATUS_ID_PROJECTION = { "_id" };
    private static final String[] NODES_ID_PROJECTION = { "node_id" };
    private static final String[] CHILD_ID_PROJECTION = { "node_id" };

    private final ContentResolver mContentResolver;
    private final String mAuthority;
    private final UploadProviderHelper mUploadProviderHelper;
    private AmazonCloudDriveExtended mAmazonCDS;

    /**
     * These ids are re-read from the local cache on every resolve() call and overwrite earlier
     * values.
     */
    private String mFileKindId = null;
    private String mAvailableStatusId = null;

    /**
     * Initialize the CdsPathResolver with a given UploadProviderHelper used for retrieving
     * dependencies.
     *
     * @param uploadProviderHelper helper used for retrieving dependencies
     */
    public CdsPathResolver(final UploadProviderHelper uploadProviderHelper) {
        mUploadProviderHelper = uploadProviderHelper;
        mContentResolver = uploadProviderHelper.mContext.getContentResolver();
        mAuthority = uploadProviderHelper.mUploadProviderAuthority;
    }

    /**
     * Attempts to resolve the {@link UploadRequest}'s path on the CDS. Any resolution of the path
     * will result in local cache of node graph being updated for the given path.
     *
     * @param uploadRequest the upload request to resolve the path for
     * @throws CloudDriveException
     * @throws InterruptedException
     */
    public final void resolve(final UploadRequest uploadRequest) throws InvalidCdsPathException,
            CloudDriveException, InterruptedException {
        final Uri nodesContentUri =
                CloudNodesContract.Nodes.getContentUri(mAuthority, uploadRequest.mAccountId);
        final Uri childrenContentUri =
                CloudNodesContract.NodeChildren.getContentUri(mAuthority, uploadRequest.mAccountId);
        final Uri kindContentUri =
                CloudNodesContract.NodeKinds.getContentUri(mAuthority, uploadRequest.mAccountId);
        final Uri statusContentUri =
                CloudNodesContract.NodeStatuses.getContentUri(mAuthority, uploadRequest.mAccountId);

        final String cdsPath = uploadRequest.mCdsPath;
        final String[] splitPath = PATH_SPLITTER.split(cdsPath);
        String parentId;
        List<String> nodeIds;
        // The client is kept in a field so getRootId() and queryCds() can use it during this call.
        mAmazonCDS = mUploadProviderHelper.getAmazonCloudDriveExtendedClient(uploadRequest
                .mAccountId);

        // Get the Node Id for the root of the tree.
        nodeIds = extractNodeIds(mContentResolver.query(nodesContentUri, NODES_ID_PROJECTION,
                "is_root = 1", null, null));
        // If there are several roots, the first row wins.
        if (nodeIds.size() > 1) {
            Log.w(TAG, "Database query for root returned with multiple results.");
        }

        // Set root Id if we found it in the database, otherwise one will need to be retrieved from the CDS
        parentId = nodeIds.isEmpty() ? null : nodeIds.get(0);

        // Get the root Id from the CDS.
        if (parentId == null) {
            // The null passed here becomes the result when the CDS reports no root.
            parentId = getRootId(uploadRequest.mAccountId, parentId);
        }

        // Attempt to retrieve the Node Ids for the file and available status ids from the local cache.
        final String[] kindIdArray = { "FOLDER" };
        // This holds the local row id of the FOLDER kind, as a decimal string so it can serve as a
        // selection argument.
        mFileKindId = extractIntegerString(mContentResolver.query(kindContentUri, KIND_ID_PROJECTION,
                "kind = ?", kindIdArray, null));
        final String[] statusIdArray = { "AVAILABLE" };
        mAvailableStatusId = extractIntegerString(mContentResolver.query(statusContentUri, STATUS_ID_PROJECTION,
                "status = ?", statusIdArray, null));

        // For each element in the path resolve path segments starting at root.
        for (final String pathSegment : splitPath) {
            // Empty segments come from leading, trailing or doubled separators. A path made only
            // of separators resolves to the root.
            if ("".equals(pathSegment)) {
                continue;
            }
            String nodeId = null;

            // Check the local cache for the node Ids for the current path segment unless the last
            // attempt failed because the parent node did not exist.
            if (!UploadErrorCode.PARENT_NODE_DOES_NOT_EXIST.equals(uploadRequest.mLastError)) {
                // Check in the local database if this is in the folder structure
                if (mFileKindId != null && mAvailableStatusId != null) {
                    // The argument order must match the four placeholders in the selection below.
                    final String[] args = { pathSegment, parentId, mFileKindId, mAvailableStatusId };

                    nodeIds = extractNodeIds(mContentResolver.query(childrenContentUri,
                            CHILD_ID_PROJECTION,
                            "name = ? AND parent_node_id = ? AND kind_id = ? AND status_id = ?",
                            args, null));
                    // Duplicate cached children are logged, and the first one is used.
                    if (nodeIds.size() > 1) {
                        Log.e(TAG, "Database query returned with multiple results for arguments: " + Arrays.toString(args));
                    }
                    // If the kind or status id is missing locally, nodeId stays null and the CDS
                    // is asked instead.
                    nodeId = nodeIds.isEmpty() ? null : nodeIds.get(0);
                }

            }

            // Second, check the cds to see which Ids match the current path element and the previous
            // path element if we could not find the node in the local cache.
            if (nodeId == null) {
                // A node found on the CDS is persisted by queryCds(), so later resolves can use
                // the local cache.
                nodeId = queryCds(uploadRequest.mAccountId, parentId, pathSegment);
                if (nodeId == null) {
                    //If the node does not exist, create it and store its nodeId
                    nodeId = createNode(uploadRequest.mAccountId, parentId, pathSegment);
                }
            }

            //when returning from the top of the current loop parentId should be a valid, existing node.
            parentId = nodeId;
        }

        //if we get to this point without error then the chain of path nodes can be found. Pass on parentId to be used.
        uploadRequest.mParentId = parentId;
        // The client reference is released only after the whole path has resolved.
        mAmazonCDS = null;
    }

    /**
     * Uses the filter 'isRoot:true' to perform an exact match query to be used to get the root node's CDS id.
     *
     * @param accountId the account id application is currently using
     * @param nodeId value returned if no root node is found
     * @return root Id of CDS node graph for given acccount
     * @throws CloudDriveException
     */
    private String getRootId(final String accountId, String nodeId) throws CloudDriveException, InterruptedException {
        final ListNodesRequest listNodesRequest = new ListNodesRequest();
        listNodesRequest.setFilters("isRoot:true");
        // Only the first returned node is used as the root.
        final ListNodesExtendedResponse response = mAmazonCDS.listNodesExtended(listNodesRequest);

        if (!response.getData().isEmpty()) {
            final NodeExtended node = response.getData().get(0);
            mUploadProviderHelper.persistNode(accountId, node);
            nodeId = node.getId();
        }

        return nodeId;
    }

    /**
     * Used to query the CDS for a node id for @folderName whose parentId matches @parentId. This
     * should be used as a fall back if the node id cannot be queried for locally.
     *
     * @param accountId the account id application is currently using
     * @param parentId the CDS id of the folder this search is to match with the folder name as its immediate
     *        parent
     * @param folderName the name of the folder to match with the parent id
     * @return null if the node does not exist or the node id of the folder if the node exists
     * @throws CloudDriveException
     */
    private String queryCds(final String accountId, final String parentId, final String folderName)
            throws CloudDriveException, InterruptedException {
        String nodeId = null;

        final ListNodesRequest listNodesRequest = new ListNodesRequest();
        // This matches only FOLDER nodes whose parents include parentId and whose name equals the
        // segment.
        final StringBuilder sb = new StringBuilder().append("name:").append(escapeFilterValue(folderName))
                .append(" AND parents:").append(parentId).append(" AND kind:FOLDER");
        final String filters = sb.toString();
        listNodesRequest.setFilters(filters);
        final ListNodesExtendedResponse response = mAmazonCDS.listNodesExtended(listNodesRequest);

        if (!response.getData().isEmpty()) {
            if (response.getData().size() > 1) {
                // Several matches are logged, and the first result is still used.
                Log.e(TAG, "Response returned with multiple results for query with filters: " + filters);
            }
            final NodeExtended node = response.getData().get(0);
            mUploadProviderHelper.persistNode(accountId, node);
            nodeId = node.getId();
        }

        return nodeId;
    }

    /**
     * Escapes characters that have a special meaning in the CDS filter syntax so the value is
     * matched literally.
     *
     * @param value the raw filter value
     * @return the escaped filter value
     */
    private static String escapeFilterValue(final String value) {
        final StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if ("+-&|!(){}[]^'\"~*?:\\".indexOf(c) >= 0 || Character.isWhitespace(c)) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Uses the provided parameters to create a node within the Cloud Drive and persist with the
     * local cache. If a conflict exception occurs then there was a pre-existing node with the same
     * name and thus the node id will be used in its place.
     *
     * @param accountId the account id application is currently using
     * @param parentId the parent id of the node to be created
     * @param folderName the name of the node to be created
     * @return newly create node id or the node id of the node which already exists in the cds
     * @throws InterruptedException
     * @throws CloudDriveException
     */
    private String createNode(final String accountId, final String parentId, final String folderName)
            throws InterruptedException, CloudDriveException {
        String nodeId;
        // A fresh client is fetched here instead of the mAmazonCDS field.
        final AmazonCloudDriveExtended amazonCDS =
                mUploadProviderHelper.getAmazonCloudDriveExtendedClient(accountId);
        final CreateNodeRequest request = new CreateNodeRequest(folderName, "FOLDER");
        final List<String> parents = new ArrayList<String>(1);
        parents.add(parentId);
        request.setParents(parents);
        // On a name conflict, the existing node's id comes from the error and nothing is persisted
        // locally. A later resolve will find that node through queryCds().
        try {
            final CreateNodeExtendedResponse extendedResponse = amazonCDS.createNodeExtended(request);
            mUploadProviderHelper.persistNode(accountId, extendedResponse);
            nodeId = extendedResponse.getId();
        } catch (final ConflictError err) {
            //Folder already exists but was not stored in the local data
            nodeId = err.getNodeId();
        }
        return nodeId;
    }

    /**
     * Iterates over a given cursor resource converting the resulting item in column 0 to an integer string.
     *
     * @param cursor the {@link Cursor} resource to be used
     * @return null of the result has no elements otherwise the integer string result
     */
    private static String extractIntegerString(final Cursor cursor) {
        if (cursor != null) {
            try {
                // moveToFirst() returns false on an empty cursor, so null is returned.
                if (cursor.moveToFirst() && !cursor.isAfterLast()) {
                    // The id is read as an int and turned back into a decimal string for use as a
                    // selection argument.
                    return Integer.toString(cursor.getInt(0));
                }
            } finally {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Iterates over a given cursor resource converting the resulting item in column 0 to an string.
     *
     * @param cursor the {@link Cursor} resource to be used
     * @return empty list of the result has no elements otherwise result string list
     */
    private static List<String> extractNodeIds(final Cursor cursor) {
        // The result is an empty list, never null, when the cursor is null or has no rows.
        List<String> result = new LinkedList<String>();

        if (cursor != null) {
            try {
                // On an empty cursor, isAfterLast() is true right away, so no rows are added.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    final String nodeId = cursor.getString(0);
                    result.add(nodeId);
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Used to indicate a given path in an {@link UploadRequest} was invalid.
     *
     */
    public static class InvalidCdsPathException extends Exception {

        private int mRequestId;
        private String mPath;
    }
}
