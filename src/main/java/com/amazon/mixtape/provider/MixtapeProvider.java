package com.amazon.mixtape.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.SparseArray;

import com.amazon.mixtape.account.AccountContextFactory;
import com.amazon.mixtape.database.AccountsDatabaseHelper;
import com.amazon.mixtape.provider.annotations.AccountPartitioned;
import com.amazon.mixtape.provider.annotations.Table;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Cloud Node database provider.
 */
public class MixtapeProvider extends ContentProvider {
  /**
   * The tables to be registered with the UriMatcher.
   */
  private static final Class<?>[] TABLES = {
      AccountContract.Accounts.class,
      CloudNodesContract.Nodes.class,
      CloudNodesContract.NodeParents.class,
      CloudNodesContract.NodeProperties.class,
      CloudNodesContract.DocumentAuthors.class,
      CloudNodesContract.Checkpoints.class,
      CloudNodesContract.Events.class,
      CloudNodesContract.AccountMetadataStates.class,
      CloudNodesContract.MediaParents.class,
      CloudNodesContract.NodeChildren.class,
      CloudNodesContract.NodeLabels.class,
      CloudNodesContract.NodeTransformsView.class,
      UploadContract.Request.class,
      UploadContract.QueueBlocker.class,
      UploadContract.LogEntry.class,
      UploadContract.RequestBlocker.class,
      CloudNodesContract.NodeCoverPhotos.class,
      CloudNodesContract.NodeQueryInclude.class,
      CloudNodesContract.NodeQueryExcludedIds.class,
      CloudNodesContract.NodeKinds.class,
      CloudNodesContract.NodeStatuses.class,
      CloudNodesContract.NodeKindsView.class,
      CloudNodesContract.NodeChildrenKindsView.class,
      MixtapeMetricsContract.Metrics.class,
      MixtapeMetricsContract.AggregatedMetrics.class
  };

  /**
   * A set containing all the URI codes corresponding to account-level tables.
   */
  private Set<Integer> mAccountUriCodes;

  /**
   * The authority of the provider, used to register URIs with the UriMatcher.
   */
  private String mAuthority;

  /**
   * Collection of "contentItemSelection" values, keyed by URI code.
   */
  private SparseArray<String> mItemSelections;

  /**
   * Collection of table names, keyed by URI code.
   */
  private SparseArray<String> mTableNames;

  /**
   * Used to map a given URI to the URI code of its table.
   */
  private UriMatcher mUriMatcher;

  /**
   * Collection of MIME types, keyed by URI code.
   */
  private SparseArray<String> mTypes;

  @Override
  public void attachInfo(Context context, ProviderInfo info) {
    // Set before super.attachInfo, because the platform calls onCreate from there and onCreate
    // registers every URI under this authority.
    mAuthority = info.authority;
    super.attachInfo(context, info);
  }

  @Override
  public boolean onCreate() {
    // Each table gets two URI codes: one for the whole table and one for a
    // single item of it. Account-partitioned tables have an account ID
    // wildcard as their first path segment.

    mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    // Capacity hint only: two codes per table, so 25 tables give 50.
    int maxActionCodes = TABLES.length * 2;
    mTableNames = new SparseArray<String>(maxActionCodes);
    mTypes = new SparseArray<String>(maxActionCodes);
    mItemSelections = new SparseArray<String>(maxActionCodes);
    mAccountUriCodes = new LinkedHashSet<Integer>();

    // Add the account-level tables into the URI matcher first.
    Deque<Class<?>> sortedTables = new LinkedList<Class<?>>();
    for (Class<?> tableClazz : TABLES) {
      AccountPartitioned marker = tableClazz.getAnnotation(AccountPartitioned.class);
      if (marker != null) {
        sortedTables.addLast(tableClazz);
      } else {
        sortedTables.addFirst(tableClazz);
      }
    }

    // Codes start at 1, so UriMatcher.NO_MATCH (-1) never has an entry. Every lookup of an
    // unmatched URI then returns null.
    int actionCode = 1;
    for (Class<?> tableClazz : sortedTables) {
      Table table = tableClazz.getAnnotation(Table.class);
      if (table == null) {
        throw new IllegalStateException("The @Table annotation was forgotten on " + tableClazz.getName());
      }
      boolean accountPartitioned = tableClazz.getAnnotation(AccountPartitioned.class) != null;
      String path = accountPartitioned ? "*/" + table.name() : table.name();

      // Store the table name.
      mTableNames.put(actionCode, table.name());

      // Store the MIME type.
      mTypes.put(actionCode, table.contentMimeType());
      // Non-partitioned codes are collected here; getDatabaseForUri sends these to the shared
      // accounts database.
      if (!accountPartitioned) {
        mAccountUriCodes.add(actionCode);
      }

      // Register the URI match.
      mUriMatcher.addURI(mAuthority, path, actionCode);

      actionCode++;

      // Store the item name.
      mTableNames.put(actionCode, table.name());

      // Store the single item MIME type.
      mTypes.put(actionCode, table.contentItemMimeType());
      if (!accountPartitioned) {
        mAccountUriCodes.add(actionCode);
      }

      // Register the item URI match.
      mUriMatcher.addURI(mAuthority, path + "/*", actionCode);

      // Store the item selection string.
      mItemSelections.put(actionCode, table.contentItemSelection());
      actionCode++;
    }

    return true;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    int actionCode = mUriMatcher.match(uri);
    String tableName = mTableNames.get(actionCode);
    if (tableName == null) {
      throw new UnknownUriException(uri);
    }

    SQLiteDatabase database = getDatabaseForUri(uri, actionCode);
    long rowId;

    try {
      // replace, not insert: a row with a conflicting key is replaced rather than rejected. A -1
      // result means the row could not be written.
      rowId = database.replace(tableName, null, values);
    } catch (SQLiteConstraintException sqlce) {
      // Constraint failures surface to callers as bad arguments, with the SQLite message kept.
      throw new IllegalArgumentException(sqlce.getMessage());
    }

    if (rowId < 0) {
      throw new SQLException("Failed to insert row into " + uri);
    }
    getContext().getContentResolver().notifyChange(uri, null);

    // Returns the given URI, not one carrying the new row ID.
    return uri;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // limit, groupBy and having come from URI query parameters, since query() has no arguments for
    // them.
    String limit = uri.getQueryParameter("limit");
    String groupBy = uri.getQueryParameter("groupBy");
    String having = uri.getQueryParameter("having");

    int actionCode = mUriMatcher.match(uri);
    String tableName = mTableNames.get(actionCode);
    if (tableName == null) {
      throw new UnknownUriException(uri);
    }

    SQLiteDatabase database = getDatabaseForUri(uri, actionCode);
    SQLiteQueryBuilder qB = new SQLiteQueryBuilder();
    qB.setTables(tableName);

    String idSelect = mItemSelections.get(actionCode);
    if (idSelect != null) {
      // For item URIs the ID filter is ANDed with the caller's selection.
      qB.appendWhere(getTableIdSelection(uri, idSelect));
    }

    Cursor cursor = qB.query(database, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
    if (cursor != null) {
      cursor.setNotificationUri(getContext().getContentResolver(),
          uri);
    }
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int actionCode = mUriMatcher.match(uri);
    String tableName = mTableNames.get(actionCode);
    if (tableName == null) {
      throw new UnknownUriException(uri);
    }

    SQLiteDatabase database = getDatabaseForUri(uri, actionCode);
    String idSelect = mItemSelections.get(actionCode);
    final int count;
    // Item URIs ignore the caller's selection and arguments; only the ID from the path applies.
    if (idSelect != null) {
      // Modify the WHERE clause to restrict it to the particular
      // ID.
      count = database.update(tableName, values, getTableIdSelection(uri, idSelect), null);
    } else {
      count = database.update(tableName, values, selection, selectionArgs);
    }

    // Observers are told only when at least one row changed.
    if (count > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return count;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int actionCode = mUriMatcher.match(uri);
    String tableName = mTableNames.get(actionCode);
    if (tableName == null) {
      throw new UnknownUriException(uri);
    }

    SQLiteDatabase database = getDatabaseForUri(uri, actionCode);
    String idSelect = mItemSelections.get(actionCode);
    final int count;
    // As in update, item URIs ignore the caller's selection.
    if (idSelect != null) {
      // Modify the WHERE clause to restrict it to the particular
      // ID.
      count = database.delete(tableName, getTableIdSelection(uri, idSelect), null);
    } else {
      count = database.delete(tableName, selection, selectionArgs);
    }

    if (count > 0) {
      getContext().getContentResolver().notifyChange(uri, null);
    }

    return count;
  }

  @Override
  public String getType(Uri uri) {
    int actionCode = mUriMatcher.match(uri);
    // Null for an unmatched URI.
    return mTypes.get(actionCode);
  }

  @Override
  public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
      throws OperationApplicationException {
    ContentProviderResult[] results;

    // An empty batch returns null and touches no database.
    if (operations.isEmpty()) {
      results = null;
    } else {
      Set<Uri> modifiedUris = new HashSet<Uri>();
      for (ContentProviderOperation operation : operations) {
        modifiedUris.add(operation.getUri());
      }

      Set<SQLiteDatabase> databases = new HashSet<SQLiteDatabase>();
      for (Uri uri : modifiedUris) {
        int actionCode = mUriMatcher.match(uri);
        SQLiteDatabase database = getDatabaseForUri(uri, actionCode);
        databases.add(database);
      }
      // One transaction can only cover one database, so a batch spanning the accounts database and
      // an account database, or two accounts, is refused.
      if (databases.size() > 1) {
        throw new IllegalArgumentException("Cannot apply a batch over multiple matched databases.");
      }

      SQLiteDatabase database = databases.iterator().next();
      // All operations commit together or, if any throws, roll back together.
      database.beginTransaction();
      try {
        results = super.applyBatch(operations);
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }

      // Notifications go out only after the transaction has ended successfully; an exception skips
      // them.
      for (Uri uri : modifiedUris) {
        getContext().getContentResolver().notifyChange(uri,
            null);
      }
    }

    return results;
  }

  /**
   * Returns a selection string for the single ID that is specified in the given
   * URI.
   *
   * @param uri      The URI to search.
   * @param idSelect The selection clause, where the {@code %s} token is the
   *                 position for the ID.
   * @return The selection clause, with the ID filled in.
   */
  private static String getTableIdSelection(Uri uri, String idSelect) {
    // A regular ID URI is in the form of:
    //
    // content://authority/table/id
    //
    // Account IDs are present here as well:
    //
    // content://authority/accountId/table/id
    //
    // We look up based on the last path segment.
    String id = uri.getLastPathSegment();
    // Quotes are doubled so the ID cannot break out of a quoted literal.
    if (id != null) {
      // Example: ID O'Brien with "name = '%s'" gives name = 'O''Brien'.
      id = id.replace("'", "''");
    }
    return String.format(idSelect, id);
  }

  /**
   * Returns the database to use, given a content URI.
   *
   * @param uri        The URI specifying the database to return.
   * @param actionCode Code for the URI.
   * @return The correct database.
   */
  private SQLiteDatabase getDatabaseForUri(Uri uri, int actionCode) {
    SQLiteDatabase database;

    if (mAccountUriCodes.contains(actionCode)) {
      AccountsDatabaseHelper dbHelper = (AccountsDatabaseHelper) AccountContextFactory
          .ACCOUNTS_DATABASE_HELPER.get(getContext());
      database = dbHelper.getWritableDatabase();
    } else {
      String accountId = uri.getPathSegments().get(0);
      database = AccountContextFactory
          .getContextForAccountId(getContext(), accountId)
          .getWritableDatabase();
    }
    return database;
  }

}
