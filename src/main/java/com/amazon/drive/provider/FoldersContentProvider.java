package com.amazon.drive.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.drive.util.ContentProviderUtil;

import java.util.NoSuchElementException;

/**
 * Content provider for querying for an items folders and subfolder contents. This provider returns the contents as
 * Merged Cursor with following ordering:
 * 1. Uploaded Items in the folder being queried.
 * 2. Cloud Items in the folder being queried.
 *
 */
public class FoldersContentProvider extends ContentProvider {

    private static final String TAG = FoldersContentProvider.class.toString();
    private static final String[] NODE_PROJECTION = ContentProviderUtil.NODE_PROJECTION;

    /** Content authority for this provider. */
    private static final String AUTHORITY = "com.amazon.drive.provider.folders";

    /** URI matcher used by this content provider. UriMatcher keeps track of the path strings. */
    private static final UriMatcher sUriMatcher = new UriMatcher(1);

    /** The match code for finding subfolders of the root folder */
    private static final int SUBFOLDERS_OF_ROOT = 1;

    /** The match code for finding subfolders of the any folder */
    private static final int SUBFOLDERS = 2;

    static {
        // "children" with no further path means the root folder.
        sUriMatcher.addURI(AUTHORITY, "children", SUBFOLDERS_OF_ROOT);
        // The wildcard matches exactly one segment, which is taken as the folder node id.
        sUriMatcher.addURI(AUTHORITY, "children" + "/*", SUBFOLDERS);
    }

    /**
     * Create a CursorLoader to load the folder content.
     *
     * @param context Context to create the CursorLoader on.
     * @param parentNodeId If null or empty, return folders and uploaded items in root folder, else return items of a given folder Id.
     * @param sortOrder Sort order to apply to folders and uploads.
     *
     * @return CursorLoader for the folder with merged cloud contents and uploads.
     */
    public static CursorLoader createFolderContentLoader(Context context, String parentNodeId, String sortOrder){
        Uri baseUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(AUTHORITY)
                .appendPath("children")
                .build();

        // The id is appended as an already encoded path. An id containing "/" adds segments,
        // matches neither pattern, and makes query throw.
        Uri uri =  TextUtils.isEmpty(parentNodeId) ? baseUri : Uri.withAppendedPath(baseUri, parentNodeId);
        // Folders are placed before other items ahead of the caller's sort order.
        sortOrder = ContentProviderUtil.prependFoldersFirstSortOrder(sortOrder);
        return new CursorLoader(context, uri, null, null, null, sortOrder);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the URI and sort order are used. Projection, selection and selection arguments are
        // ignored, and child nodes always use NODE_PROJECTION.
        Cursor cursor;

        switch (sUriMatcher.match(uri)){
            case  SUBFOLDERS_OF_ROOT:
                String rootNodeId = null;
                try{
                    // If the root id cannot be found, the failure is logged and the query still
                    // runs with a null id, flagged as root.
                    rootNodeId = ContentProviderUtil.getRootNodeID(getContext().getContentResolver());
                } catch (NoSuchElementException e){
                    Log.w(TAG, "#query Root node ID not found", e);
                }
                cursor = createMergeUploadsBeforeFoldersCursor(rootNodeId, true/*isRoot*/, sortOrder);
                break;
            case SUBFOLDERS:
                String nodeId = uri.getLastPathSegment();
                cursor = createMergeUploadsBeforeFoldersCursor(nodeId, false/*isRoot*/, sortOrder);
                break;
            default:
                throw new UnsupportedOperationException("Uri didn't match... " + uri);
        }
        return cursor;
    }

    private Cursor createMergeUploadsBeforeFoldersCursor(final String nodeId, final boolean isRoot, final String sortOrder) {
        Cursor uploadCursor = ContentProviderUtil.createUploadsCursor(getContext().getContentResolver(),
                nodeId, isRoot);
        Cursor folderCursor = ContentProviderUtil.createChildNodesCursor(getContext().getContentResolver(), nodeId, NODE_PROJECTION, sortOrder);
        // The two cursors stay in this order, so uploads always come before cloud items whatever
        // the sort order is.
        return new MergeCursor(new Cursor[] {uploadCursor, folderCursor});
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
