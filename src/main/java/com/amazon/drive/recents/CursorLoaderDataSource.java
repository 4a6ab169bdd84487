/*
 * Adapts LoaderManager cursor loading to the DataSource callback contract. query stores the Query
 * and its callback in sparse arrays keyed by query.id, then asks the LoaderManager to init a
 * loader with that id. The LoaderManager later calls onCreateLoader, onLoadFinished and
 * onLoaderReset with the same id, and that id is how each result finds its callback. initLoader
 * reuses a live loader with the same id, so repeating an id delivers that loader's data rather
 * than building a new loader.
 */
package com.amazon.drive.recents;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.amazon.drive.model.Query;

/**
 * An implementation of {@link DataSource} which is backed by a {@link android.content.CursorLoader}.
 */
public class CursorLoaderDataSource implements LoaderManager.LoaderCallbacks<Cursor>, DataSource<Cursor> {

    private static final String TAG = CursorLoaderDataSource.class.getSimpleName();

    private final Context applicationContext;
    private final LoaderManager loaderManager;
    /**
     * Both arrays are keyed by loader id; a later query with the same id overwrites the earlier
     * entries.
     */
    private SparseArray<SingleResultCallback<Cursor>> callbacks = new SparseArray<>();
    private SparseArray<Query> queries = new SparseArray<>();

    /** The URI which this {@link CursorLoaderDataSource} queries from. */
    private final Uri uri;

    CursorLoaderDataSource(Context applicationContext, LoaderManager loaderManager, Uri uri) {
        this.applicationContext = applicationContext;
        this.loaderManager = loaderManager;
        this.uri = uri;
    }

    @Override
    public final void query(Query query, SingleResultCallback<Cursor> callback) {
        final int loaderId = query.id;

        queries.put(loaderId, query);
        callbacks.put(loaderId, callback);
        // The query and callback must be stored first, because initLoader calls onCreateLoader
        // during this call when no loader exists yet, and onCreateLoader reads the stored query.
        loaderManager.initLoader(loaderId, null, this);
    }

    @Override
    public final Uri getUri() {
        return uri;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Query query = queries.get(id);
        CursorLoader loader = null;
        // An id with no stored query reports an error to any callback under that id and returns
        // null, so no loader is created.
        if (query == null) {
            Log.e(TAG, "onCreateLoader: unknown loader id:" + id);
            SingleResultCallback<Cursor> callback = callbacks.get(id);
            if (callback != null) {
                callback.onError();
            }
        } else {
            Uri.Builder queryBuilder = query.queryUri.buildUpon();
            // CursorLoader accepts only projection, selection, selection arguments and sort order,
            // so limit, groupBy and having are sent as URI query parameters; for example, a limit
            // of 20 appends limit=20 to the URI.
            if (query.limit != Query.NO_LIMIT) {
                queryBuilder = queryBuilder.appendQueryParameter("limit", String.valueOf(query.limit));
            }
            if (query.groupBy != null) {
                queryBuilder = queryBuilder.appendQueryParameter("groupBy", query.groupBy);
            }
            if (query.having != null) {
                queryBuilder = queryBuilder.appendQueryParameter("having", query.having);
            }
            loader = new CursorLoader(applicationContext, queryBuilder.build(), query.projection, query.selection,
                    query.selectionArgs, query.sortBy);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        SingleResultCallback<Cursor> callback = callbacks.get(loader.getId());
        if (callback != null) {
            callback.onCompleted(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        SingleResultCallback<Cursor> callback = callbacks.get(loader.getId());
        if (callback != null) {
            callback.onDataInvalidated();
        }
    }
}
