package com.amazon.drive.model;

import android.net.Uri;

/**
 * A content provider query, run by a cursor loader under the loader id {@link #id}.
 */
public class Query {

    /** {@link #limit} when every row is wanted. */
    public static final int NO_LIMIT = -1;

    public final int id;
    public final Uri queryUri;
    public final String[] projection;
    public final String selection;
    public final String[] selectionArgs;
    public final String sortBy;
    public final String groupBy;
    public final String having;
    public final int limit;

    public Query(final int id, final Uri queryUri, final String[] projection, final String selection,
                 final String[] selectionArgs, final String sortBy, final int limit) {
        this.id = id;
        this.queryUri = queryUri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortBy = sortBy;
        this.groupBy = null;
        this.having = null;
        this.limit = limit;
    }
}
