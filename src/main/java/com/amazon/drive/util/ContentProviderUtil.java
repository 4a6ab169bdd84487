/*
 * Builds SQL selections, projections and sort orders for the current account's cloud node and
 * upload content providers, and runs the lookups callers need: child listings, pending uploads,
 * name search, recents, the root and parent folders, node kinds and node properties. Most methods
 * read the account id from the identity manager and the authority from the client manager, query
 * through a ContentResolver and close the cursor in a finally block. The loader factories instead
 * return a CursorLoader that runs the query later, and the cursor-returning methods leave closing
 * to the caller. Helpers build "IN (?,...)" placeholder lists, and queryWithInClause splits long
 * id lists into pages of at most 999 and merges the results. The only mutable state is the static
 * loader id counter.
 */
package com.amazon.drive.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.CloudDriveServiceClientManager;
import com.amazon.drive.fragment.SortOrder;
import com.amazon.drive.model.NodeProperties;
import com.amazon.mixtape.provider.CloudNodesContract;
import com.amazon.mixtape.provider.UploadContract;
import com.amazon.mixtape.upload.MixtapeBlockers;
import com.amazon.mixtape.upload.UploadRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.io.IOUtils;

public class ContentProviderUtil {
  private static final String TAG = ContentProviderUtil.class.toString();

  /**
   * Computed column, not a filter: it is 1 when this request's _id appears in
   * upload_request_blockers under the insufficient-storage or no-active-subscription blocker, else
   * 0. It is exposed as has_insufficient_storage_blocker.
   */
  public static final String INSUFFICIENT_STORAGE_BLOCKER_PROJECTION =
      "(_id in "
          + "(select request_id from upload_request_blockers "
          + "where blocker_name in "
          + "(\""
          + MixtapeBlockers.RequestBlockers.INSUFFICIENT_STORAGE
          + "\", "
          + "\""
          + MixtapeBlockers.RequestBlockers.NO_ACTIVE_SUBSCRIPTION_FOUND
          + "\")"
          + ")"
          + ") as has_insufficient_storage_blocker";

  /**
   * Computed column that is 1 when the manual_upload queue has a WAN blocker. It does not refer to
   * the request row, so every row of one query carries the same value.
   */
  public static final String WAN_BLOCKER_PROJECTION =
      "('manual_upload' in "
          + "(select queue_name from upload_queue_blockers "
          + "where blocker_name = "
          + "\""
          + MixtapeBlockers.QueueBlockers.WAN
          + "\")"
          + ") as has_wan_blocker";

  /**
   * The constant 'NODE' type column lets a consumer tell node rows from upload rows, which carry
   * 'UPLOAD' in the same column position.
   */
  public static final String[] NODE_PROJECTION =
      new String[] {
        "'NODE' as type",
        "_id",
        "node_id",
        "version",
        "name",
        "modified_date",
        "kind",
        "content_extension",
        "is_protected_folder",
        "access_rule_id",
      };

  /**
   * Used by createUploadsCursor; the two blocker expressions add per-row flags next to the
   * request's own columns.
   */
  public static final String[] UPLOAD_PROJECTION =
      new String[] {
        "'UPLOAD' as type",
        "_id",
        "file_uri",
        "state",
        INSUFFICIENT_STORAGE_BLOCKER_PROJECTION,
        WAN_BLOCKER_PROJECTION,
        "file_size",
      };

  /**
   * Advanced by getUniqueLoaderId; it starts at 0 and is never reset during the process.
   */
  private static int sLoaderId = 0;

  /**
   * Content URI of the node kinds view for the given account under the cloud nodes provider
   * authority.
   */
  public static Uri getNodesUri(String accountId) {
    return CloudNodesContract.NodeKindsView.getContentUri(CloudDriveServiceClientManager.getCloudNodesProviderAuthority(), accountId);
  }

  /**
   * Same view URI with the node id appended as the last path segment, so a query addresses one
   * node; getKind, getNodeProperties and getProtectedFolderId query through it without a
   * selection.
   */
  public static Uri getNodeUri(String accountId, String nodeId) {
    return CloudNodesContract.NodeKindsView.getContentUri(CloudDriveServiceClientManager.getCloudNodesProviderAuthority(), accountId).buildUpon().appendPath(nodeId).build();
  }

  /**
   * Lists AVAILABLE files and folders under parentNodeId. A null or empty id means the root
   * folder, which is found by a subquery on is_root = 1, so nothing is bound. Rows are ordered
   * folders first, then by sortOrder.
   */
  public static CursorLoader createChildNodesLoader(
      final Context context, final String parentNodeId, final String sortOrder) {
    String mapRootNodeId = parentNodeId;
    final String[] nodeProjection = NODE_PROJECTION;

    final String nodeSelection;
    final String[] selectionArgs;
    if (TextUtils.isEmpty(mapRootNodeId)) {
      nodeSelection =
          "status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE') AND kind IN ('FILE', 'FOLDER') AND parent_node_id = (SELECT node_id FROM cloud_nodes WHERE is_root = 1)";
      selectionArgs = null;
    } else {
      nodeSelection =
          "status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE') AND kind IN ('FILE', 'FOLDER') AND parent_node_id = ?";
      selectionArgs = new String[] {mapRootNodeId};
    }

    // The account is read once, when the loader is created, so the loader's URI stays fixed for
    // its whole life.
    String accountId = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();
    Uri providerUri = CloudNodesContract.NodeChildrenKindsView.getContentUri(CloudDriveServiceClientManager.getCloudNodesProviderAuthority(), accountId);
    String providerSortOrder = prependFoldersFirstSortOrder(sortOrder);

    CursorLoader loader =
        new CursorLoader(context, providerUri, nodeProjection, nodeSelection, selectionArgs, providerSortOrder);
    return loader;
  }

  /**
   * Synchronous counterpart of createChildNodesLoader with a caller-chosen projection and the same
   * selection rules. The returned cursor is not closed here, so the caller owns it.
   */
  public static Cursor createChildNodesCursor(
      final ContentResolver contentResolver,
      final String parentNodeId,
      final String[] projection,
      final String sortOrder) {

    Cursor nodeCursor;
    if (TextUtils.isEmpty(parentNodeId)) {
      String accountId = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();

      nodeCursor =
          contentResolver.query(
              CloudNodesContract.NodeChildrenKindsView.getContentUri(CloudDriveServiceClientManager.getCloudNodesProviderAuthority(), accountId),
              projection,
              "status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE') AND kind IN ('FILE', 'FOLDER') AND parent_node_id = (SELECT node_id FROM cloud_nodes WHERE is_root = 1)",
              null,
              prependFoldersFirstSortOrder(sortOrder));
    } else {
      String accountId = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();

      nodeCursor =
          contentResolver.query(
              CloudNodesContract.NodeChildrenKindsView.getContentUri(CloudDriveServiceClientManager.getCloudNodesProviderAuthority(), accountId),
              projection,
              "status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE') AND kind IN ('FILE', 'FOLDER') AND parent_node_id = ?",
              new String[] {parentNodeId},
              prependFoldersFirstSortOrder(sortOrder));
    }
    return nodeCursor;
  }

  /**
   * Lists upload requests in any state but DONE, filtered by parent. With isRoot and an empty id,
   * only uploads with a null parent_id match; with isRoot and an id, uploads with a null parent_id
   * or that id match; otherwise only that id matches. The id is escaped inline, so no selection
   * args are bound and no sort order is given. Example: isRoot=false and id "abc" give "state <>
   * 'DONE'  AND parent_id = 'abc'".
   */
  public static Cursor createUploadsCursor(
      final ContentResolver contentResolver, final String parentNodeId, final boolean isRoot) {

    String accountId = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();

    Cursor uploadsCursor =
        contentResolver.query(
            UploadContract.Request.getContentUri(CloudDriveServiceClientManager.getCloudNodesProviderAuthority(), accountId),
            UPLOAD_PROJECTION,
            "state"
                + " <> '"
                + UploadRequest.State.DONE.name()
                + "'  AND "
                + (isRoot
                    ? TextUtils.isEmpty(parentNodeId)
                        ? "parent_id IS NULL"
                        : "(parent_id IS NULL OR " + getUploadNodeSelection(parentNodeId) + ")"
                    : getUploadNodeSelection(parentNodeId)),
            null,
            null);
    return uploadsCursor;
  }

  /**
   * sqlEscapeString wraps the id in single quotes and doubles any quotes inside it. String.valueOf
   * turns a null id into the text "null", which is compared as a string and not as IS NULL.
   */
  private static String getUploadNodeSelection(final String parentNodeId) {
    return "parent_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(parentNodeId));
  }

  /**
   * Puts a CASE term that ranks folders 1 and everything else 2 ahead of the caller's ordering, so
   * folders come before files. Example: "name ASC" becomes " case kind when 'FOLDER' then 1 else 2
   * end, name ASC"; a null or empty argument leaves only the CASE term.
   */
  public static String prependFoldersFirstSortOrder(final String secondarySortSql) {
    final String foldersFirstSql = " case kind when 'FOLDER' then 1 else 2 end";

    return foldersFirstSql + (TextUtils.isEmpty(secondarySortSql) ? "" : ", " + secondarySortSql);
  }

  /**
   * Post-increment returns 0, 1, 2, ... on successive calls.
   */
  public static int getUniqueLoaderId() {
    return sLoaderId++;
  }

  /**
   * Returns node_id of the first row flagged is_root = 1 for the current account and throws
   * NoSuchElementException when there is none. The finally block closes the cursor on the early
   * return as well.
   */
  public static String getRootNodeID(final ContentResolver contentResolver) {
    final Uri cloudNodesUri =
        CloudNodesContract.Nodes.getContentUri(CloudDriveServiceClientManager.getCloudNodesProviderAuthority(), ApplicationScope.getIdentityManager().getMAPAccountSharedPref());
    final String[] projection = new String[] {"node_id"};
    final String selection = "is_root = 1";
    Cursor c = null;
    try {
      c = contentResolver.query(cloudNodesUri, projection, selection, null, null);
      if (c.moveToFirst()) {
        return c.getString(c.getColumnIndex("node_id"));
      }
    } finally {
      IOUtils.closeQuietly(c);
    }
    throw new NoSuchElementException("Unable to find root node");
  }

  /**
   * Returns the kind column for the given node ids through queryWithInClause, so lists longer than
   * 999 are paged. orderColumn here names the column tested against the IN list; no sort is
   * requested, so rows need not follow the order of nodeIds.
   */
  public static Cursor getNodeKinds(
      ContentResolver cr,
      String authority,
      String accountId,
      List<String> nodeIds) {
    Uri uri = CloudNodesContract.NodeChildrenKindsView.getContentUri(authority, accountId);
    String[] projection = {"kind"};
    String orderColumn = "node_id";

    return queryWithInClause(cr, uri, projection, nodeIds, null, orderColumn);
  }

  /**
   * fileName starts as an empty string, so a missing node or a null cursor yields an empty name
   * rather than a null one.
   */
  public static Optional<String> getNodeName(ContentResolver contentResolver, String nodeId) {
    final Uri cloudNodesUri =
        CloudNodesContract.Nodes.getContentUri(CloudDriveServiceClientManager.getCloudNodesProviderAuthority(), ApplicationScope.getIdentityManager().getMAPAccountSharedPref());
    final String[] projection = new String[] {"name"};
    final String selection = "node_id = ?";
    final String[] selectionArgs = new String[] {nodeId};
    Cursor c = null;
    String fileName = "";
    try {
      c = contentResolver.query(cloudNodesUri, projection, selection, selectionArgs, null);
      if (c != null && c.moveToFirst()) {
        fileName = c.getString(c.getColumnIndex("name"));
      }
    } finally {
      IOUtils.closeQuietly(c);
    }

    return Optional.fromNullable(fileName);
  }

  /**
   * Returns a cursor of nodes that are direct children of {@code parentId} and have the given
   * {@code fileName} (case-insensitive).
   *
   * @param contentResolver contentresolver used to make the query
   * @param parentId parentId of the files
   * @param fileName file name of the children files
   * @return cursor
   */
  public static Cursor getChildrenWithName(
      final ContentResolver contentResolver, final String parentId, final String fileName) {

    final String accountId = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();
    final Uri contentUri = CloudNodesContract.NodeChildrenKindsView.getContentUri(CloudDriveServiceClientManager.getCloudNodesProviderAuthority(), accountId);

    final String[] selectionArgs;
    final String selection;

    // An empty parentId means the root, which is resolved by a subquery, so only fileName is
    // bound. COLLATE NOCASE makes the name comparison ignore ASCII letter case.
    if (TextUtils.isEmpty(parentId)) {
      selection =
          "status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE') AND kind IN ('FILE', 'FOLDER') AND parent_node_id = (SELECT node_id FROM cloud_nodes WHERE is_root = 1) AND name = ? COLLATE NOCASE";
      selectionArgs = new String[] {fileName};
    } else {
      selection =
          "status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE') AND kind IN ('FILE', 'FOLDER') AND parent_node_id = ? AND name = ? COLLATE NOCASE";
      selectionArgs = new String[] {parentId, fileName};
    }

    // No sort order is given, and the caller owns the returned cursor.
    return contentResolver.query(contentUri, NODE_PROJECTION, selection, selectionArgs, null);
  }

  /**
   * Builds a placeholder list such as " IN (?,?,?)" for n = 3; n of zero or less gives " IN ()".
   * Unlike getInClause, it has no 999 cap.
   */
  public static String getInString(int n) {
    StringBuilder inString = new StringBuilder(" IN (");

    if (n > 0) {
      for (int i = 0; i < n - 1; i++) {
        inString.append("?,");
      }
      inString.append("?");
    }
    inString.append(")");

    return inString.toString();
  }

  /** Returns the kind of a node, or null if the node is not stored */
  public static String getKind(String nodeId) {
    // The single-node URI needs no selection, and index 0 is kind because kind is the only
    // projected column.
    Uri uri = getNodeUri(ApplicationScope.getIdentityManager().getMAPAccountSharedPref(), nodeId);
    Cursor cursor = null;
    try {
      cursor =
          ApplicationScope.mContext
              .getContentResolver()
              .query(uri, new String[] {"kind"}, null, null, null);
      if (!cursor.moveToFirst()) {
        return null;
      }
      return cursor.getString(0);
    } finally {
      IOUtils.closeQuietly(cursor);
    }
  }

  /**
   * Get the globbing pattern for SQlite GLOB. Returns a pattern that matches names containing,
   * in order, words that begin with each token of the query text
   */
  private static String getGlobPattern(String query) {
    // An empty query gives an empty pattern. The searched text always starts with the '_' that the
    // selection prepends, so an empty pattern matches no name.
    if (query.length() == 0) {
      return "";
    } else {
      // Replace separator characters with spaces for querying.
      String entity = query.toLowerCase().trim().replaceAll("[_.-]", " ");
      // Special characters that can be used in glob patterns, replace them
      entity = entity.replaceAll("\\[", "[[]");
      entity = entity.replaceAll("\\?", "[?]");
      entity = entity.replaceAll("\\*", "[*]");
      String[] keywords = entity.split("\\s+");
      // Each token must follow a separator and may be followed by anything. Example: "my photo"
      // gives "*[_. -]my*[_. -]photo*", which matches "_my_photo.jpg" and "_old my photo" but not
      // "_tummy photo", because "my" there follows 'm'.
      StringBuilder myString = new StringBuilder("*");
      for (String keyword : keywords) {
        myString.append("[_. -]").append(keyword).append("*");
      }

      return myString.toString();
    }
  }

  /**
   * Immutable pair of a folder's node id and name, returned by getParentFolder.
   */
  public static final class NodeIdNamePair {
    public final String mNodeId;
    public final String mNodeName;

    public NodeIdNamePair(String nodeId, String nodeName) {
      mNodeId = nodeId;
      mNodeName = nodeName;
    }
  }

  /**
   * Creates a loader for nodes whose names match {@code queryText}, sorted folders first and then
   * by name.
   *
   * @param selection additional selection, combined with the name match by AND; may be null
   * @param selectionArgs arguments for {@code selection}; may be null
   */
  public static CursorLoader getSearchCursorLoader(
      final Context context,
      final String queryText,
      final String[] projection,
      final String selection,
      final String[] selectionArgs) {

    final String[] newSelectionArgs;
    final String newSelection;
    final String glob = getGlobPattern(queryText);

    // The glob goes last because the name condition is appended after the caller's selection, so
    // each placeholder lines up with its argument.
    if (selectionArgs == null) {
      newSelectionArgs = new String[] {glob};
    } else {
      newSelectionArgs = new String[selectionArgs.length + 1];
      System.arraycopy(selectionArgs, 0, newSelectionArgs, 0, selectionArgs.length);
      newSelectionArgs[selectionArgs.length] = glob;
    }

    if (selection == null) {
      // Prepending '_' to the name lets the pattern's leading separator class match the start of
      // the name, so the first word of a name counts as a word start.
      newSelection = " lower('_' || name) GLOB ?";
    } else {
      newSelection = selection + " AND " + " lower('_' || name) GLOB ?";
    }

    String accountId = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();
    Uri providerUri = CloudNodesContract.NodeKindsView.getContentUri(CloudDriveServiceClientManager.getCloudNodesProviderAuthority(), accountId);
    // Folders first, then SortOrder.NAME_ASC's clause.
    String providerSortOrder = prependFoldersFirstSortOrder(SortOrder.NAME_ASC.sqlOrderClause);

    CursorLoader cursorLoader =
        new CursorLoader(context, providerUri, projection, newSelection, newSelectionArgs, providerSortOrder);
    return cursorLoader;
  }

  /**
   * Lists nodes from the node kinds view, newest modified first. No status or kind filter is added
   * beyond the caller's selection. A non-null projection must include modified_date or an
   * IllegalArgumentException is thrown; a null projection passes the check.
   */
  public static CursorLoader createRecentsCursorLoader(
      final Context context,
      final String[] projection,
      final String selection,
      final String[] selectionArgs) {

    String accountId = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();

    Uri providerUri = CloudNodesContract.NodeKindsView.getContentUri(CloudDriveServiceClientManager.getCloudNodesProviderAuthority(), accountId);

    Uri uri =
        providerUri
            .buildUpon()
            .build();

    if (projection != null) {
      List<String> projectionAsList = Arrays.asList(projection);
      if (!projectionAsList.contains("modified_date")) {
        throw new IllegalArgumentException(
            "Projection requires MODIFIED DATE column: " + projectionAsList);
      }
    }

    String providerSortOrder = "modified_date DESC";

    CursorLoader cursorLoader =
        new CursorLoader(context, uri, projection, selection, selectionArgs, providerSortOrder);

    return cursorLoader;
  }

  /**
   * Runs one query with a placeholder per id and does no paging, unlike queryWithInClause. Ids
   * with no row are simply missing from the result, whose order follows the provider rather than
   * nodeIds.
   */
  public static List<NodeProperties> getNodeProperties(List<String> nodeIds) {
    Context context = ApplicationScope.mContext;
    ContentResolver contentResolver = context.getContentResolver();

    Cursor cursor = null;
    List<NodeProperties> nodeList;
    try {
      String accountId = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();
      Uri providerUri = CloudNodesContract.NodeKindsView.getContentUri(CloudDriveServiceClientManager.getCloudNodesProviderAuthority(), accountId);
      nodeList = new ArrayList<>();

      cursor =
          contentResolver.query(
              providerUri,
              NodeProperties.NODE_PROPERTIES_PROJECTION,
              "node_id" + getInString(nodeIds.size()),
              nodeIds.toArray(new String[nodeIds.size()]),
              null);
      // moveToFirst on an empty cursor leaves it after the last row, so the loop does not run and
      // an empty list is returned.
      cursor.moveToFirst();
      while (cursor.isAfterLast() == false) {
        nodeList.add(new NodeProperties(cursor));
        cursor.moveToNext();
      }
    } finally {
      IOUtils.closeQuietly(cursor);
    }
    return nodeList;
  }

  /**
   * Queries one node through its node URI and wraps the first row; Optional.absent() is returned
   * when the node is not stored.
   */
  public static Optional<NodeProperties> getNodeProperties(String nodeId) {
    Context context = ApplicationScope.mContext;
    ContentResolver contentResolver = context.getContentResolver();

    Cursor cursor = null;
    try {
      Uri providerUri = getNodeUri(ApplicationScope.getIdentityManager().getMAPAccountSharedPref(), nodeId);

      cursor =
          contentResolver.query(
              providerUri, NodeProperties.NODE_PROPERTIES_PROJECTION, null, null, null);
      if (cursor.moveToFirst()) {
        return Optional.fromNullable(new NodeProperties(cursor));
      } else {
        return Optional.absent();
      }
    } finally {
      IOUtils.closeQuietly(cursor);
    }
  }

  /**
   * Makes two queries. getParentNodeIds first collects every parent id of the node, then this
   * query keeps the AVAILABLE folders among them and returns the first row's id and name, taken by
   * index in projection order.
   */
  public static Optional<NodeIdNamePair> getParentFolder(String nodeId) {
    Context context = ApplicationScope.mContext;
    ContentResolver contentResolver = context.getContentResolver();
    Cursor cursor = null;
    try {
      String accountId = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();
      Uri providerUri = CloudNodesContract.NodeKindsView.getContentUri(CloudDriveServiceClientManager.getCloudNodesProviderAuthority(), accountId);
      String[] parentIds = getParentNodeIds(nodeId);
      String selection =
          "status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE') AND kind =  'FOLDER' AND node_id"
              + getInString(parentIds.length);
      cursor =
          contentResolver.query(
              providerUri,
              new String[] {"node_id", "name"},
              selection,
              parentIds,
              null);
      if (cursor.moveToFirst()) {
        String parentId = cursor.getString(0);
        String parentFolderName = cursor.getString(1);
        return Optional.fromNullable(new NodeIdNamePair(parentId,parentFolderName));
      } else {
        return Optional.absent();
      }
    } finally {
      IOUtils.closeQuietly(cursor);
    }
  }

  /**
   * Single-query variant that selects the parent folder through a subquery on
   * node_children_kind_view and returns only its id. getExternalDriveId climbs the folder tree
   * with it.
   */
  public static Optional<String> getParentFolderNodeId(String nodeId) {
    Context context = ApplicationScope.mContext;
    ContentResolver contentResolver = context.getContentResolver();
    Cursor cursor = null;
    try {
      String accountId = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();
      Uri providerUri = CloudNodesContract.NodeKindsView.getContentUri(CloudDriveServiceClientManager.getCloudNodesProviderAuthority(), accountId);

      String fromSelectionPart =
          "status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE') AND kind =  'FOLDER'";

      String chooseParentSelectionPart =
          "node_id IN ( SELECT parent_node_id FROM node_children_kind_view WHERE node_id = ? )";

      cursor =
          contentResolver.query(
              providerUri,
              new String[] {"node_id"},
              fromSelectionPart + " AND " + chooseParentSelectionPart,
              new String[] {nodeId},
              null);
      if (cursor.moveToFirst()) {
        return Optional.fromNullable(cursor.getString(0));
      } else {
        return Optional.absent();
      }
    } finally {
      IOUtils.closeQuietly(cursor);
    }
  }

  /**
   * Groups child ids by parent. It pages the children view over childNodeIds, keeping rows whose
   * parent is an AVAILABLE folder, then builds a parent-to-children map. Example: rows (c1,p1),
   * (c2,p1), (c3,p2) give {p1:[c1,c2], p2:[c3]}. A child with two such parents is listed under
   * both, and a null cursor yields an empty map.
   */
  public static Map<String, List<String>> getParentToChildNodeIdMap(String[] childNodeIds) {
    Context context = ApplicationScope.mContext;
    ContentResolver cr = context.getContentResolver();
    Cursor cursor = null;
    try {
      String accountId = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();
      Uri uri = CloudNodesContract.NodeChildrenKindsView.getContentUri(CloudDriveServiceClientManager.getCloudNodesProviderAuthority(), accountId);
      String[] projection = {"node_id", "parent_node_id"};

      String selection =
          "parent_node_id IN ( SELECT node_id FROM node_kinds_view WHERE status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE') AND kind =  'FOLDER' )";
      cursor =
          queryWithInClause(
              cr, uri, projection, Arrays.asList(childNodeIds), selection, "node_id");

      String parentNodeId, childNodeId;
      Map<String, List<String>> resultMap = new HashMap<>();
      // A fresh cursor sits before the first row, so moveToNext alone visits every row.
      while (cursor != null && cursor.moveToNext()) {
        parentNodeId = cursor.getString(cursor.getColumnIndex("parent_node_id"));
        childNodeId = cursor.getString(cursor.getColumnIndex("node_id"));
        if (resultMap.containsKey(parentNodeId)) {
          resultMap.get(parentNodeId).add(childNodeId);
        } else {
          List<String> childIds = new ArrayList<>();
          childIds.add(childNodeId);
          resultMap.put(parentNodeId, childIds);
        }
      }

      return resultMap;
    } finally {
      IOUtils.closeQuietly(cursor);
    }
  }

  /**
   * Returns the parent_node_id of every children-view row for the node. The array is sized by
   * getCount, so its length equals the row count and it is empty when there is no row.
   */
  private static String[] getParentNodeIds(String nodeId) {
    Context context = ApplicationScope.mContext;
    ContentResolver contentResolver = context.getContentResolver();
    String[] parentIds;
    Cursor cursor = null;
    try {
      String accountId = ApplicationScope.getIdentityManager().getMAPAccountSharedPref();
      Uri providerUri =
          CloudNodesContract.NodeChildrenKindsView.getContentUri(CloudDriveServiceClientManager.getCloudNodesProviderAuthority(), accountId);
      String selection = "node_id = ?";

      cursor =
          contentResolver.query(
              providerUri,
              new String[] {"parent_node_id"},
              selection,
              new String[] {nodeId},
              null);

      parentIds = new String[cursor.getCount()];
      int index = 0;
      cursor.moveToFirst();
      while (cursor.isAfterLast() == false) {
        parentIds[index] = cursor.getString(0);
        cursor.moveToNext();
        index++;
      }
    } finally {
      IOUtils.closeQuietly(cursor);
    }
    return parentIds;
  }

  /**
   * A missing column counts as not protected instead of throwing; any non-zero value counts as
   * protected.
   */
  public static boolean isProtectedFolder(Cursor cursor) {
    int index = cursor.getColumnIndex("is_protected_folder");
    return index != -1 && cursor.getInt(index) != 0;
  }

  /**
   * @return nodeId of the nearest protected folder at or above {@code nodeId}, or null if none is
   *     found.
   */
  public static String getExternalDriveId(String nodeId) {
    String result = nodeId;
    int i = 0;
    int maxHierarchyDepth = 200;
    while (true) {

      if (result == null || i > maxHierarchyDepth) {
        result = null;
        break;
      }

      // getProtectedFolderId returns the node's own id when it is protected, so result already
      // holds the answer.
      if (getProtectedFolderId(result) != null) {
        break;
      }

      Optional<String> parentId = ContentProviderUtil.getParentFolderNodeId(result);
      if (parentId.mHasValue) {
        result = parentId.get();
      } else {
        result = null;
        break;
      }
      i++;
    }
    return result;
  }

  /**
   * Reads the protection flag and id of one node through its node URI. It returns node_id when the
   * flag is non-zero, and null otherwise or for a null id.
   */
  private static String getProtectedFolderId(String nodeId) {
    if (nodeId == null) {
      return null;
    }
    Uri uri = getNodeUri(ApplicationScope.getIdentityManager().getMAPAccountSharedPref(), nodeId);
    Cursor cursor = null;
    try {
      cursor =
          ApplicationScope.mContext
              .getContentResolver()
              .query(
                  uri,
                  new String[] {
                    "is_protected_folder", "node_id"
                  },
                  null,
                  null,
                  null);
      if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) != 0) {
        return cursor.getString(1);
      }
    } finally {
      IOUtils.closeQuietly(cursor);
    }
    return null;
  }

  /**
   * Pages queries whose IN clause would exceed SQLite's limit of 999 bound arguments and merges
   * the results.
   */
  private static Cursor queryWithInClause(
      ContentResolver cr,
      Uri cNodesUri,
      String[] projection,
      List<String> nodeIds,
      String selection,
      String orderColumn) {

    Cursor cursor;

    if (nodeIds.size() > 999) {

      // Page if over 999 args
      int numQueries = (nodeIds.size() + 998) / 999;
      Cursor[] cursors = new Cursor[numQueries];

      for (int i = 0; i < numQueries; i++) {
        int start = 999 * i;
        int end = Math.min(start + 999, nodeIds.size());
        int size = end - start;
        if (size <= 0) {
          throw new IllegalStateException("Sublist size (" + size + ") is less than or equal to zero");
        }

        String inClause = getInClause(size);
        // The column is prefixed to form "node_id IN (?,?,...)", and a caller selection is joined
        // ahead with AND. Only the ids are bound, so the caller's selection must contain no
        // placeholders of its own.
        inClause = orderColumn + inClause;
        if (selection != null) {
          inClause = selection + " AND " + inClause;
        }

        cursors[i] =
            queryWithInClauseSmall(
                cr,
                cNodesUri,
                projection,
                inClause,
                nodeIds.subList(start, end).toArray(new String[size]));
      }

      // MergeCursor presents the pages one after another in page order, and closing it closes
      // every page cursor.
      cursor = new MergeCursor(cursors);
    } else {
      // With 999 ids or fewer, a single query runs; an empty list produces " IN ()".
      String inClause = getInClause(nodeIds.size());
      inClause = orderColumn + inClause;
      if (selection != null) {
        inClause = selection + " AND " + inClause;
      }
      cursor =
          queryWithInClauseSmall(
              cr,
              cNodesUri,
              projection,
              inClause,
              nodeIds.toArray(new String[nodeIds.size()]));
    }

    return cursor;
  }

  /** Run {@code cr.query(cNodesUri, projection, selection, nodeIds, null);} but check max array size */
  private static Cursor queryWithInClauseSmall(
      ContentResolver cr,
      Uri cNodesUri,
      String[] projection,
      String selection,
      String[] nodeIds) {

    if (nodeIds.length > 999) {
      throw new IllegalArgumentException("Number of node ids (" + nodeIds.length + ") greater than limit (999)");
    }

    return cr.query(cNodesUri, projection, selection, nodeIds, null);
  }

  /**
   * Same output as getInString, but counts above 999 are rejected. Example: 3 gives " IN (?,?,?)".
   */
  private static String getInClause(int numNodeIds) {
    if (numNodeIds > 999) {
      throw new IllegalArgumentException("Cannot bind " + numNodeIds + " SQL arguments. Max is999");
    }

    StringBuilder sb = new StringBuilder();

    sb.append(" IN (");
    for (int i = 0; i < numNodeIds; i++) {
      sb.append('?');
      if (i != numNodeIds - 1) {
        sb.append(',');
      }
    }
    sb.append(")");

    return sb.toString();
  }
}
