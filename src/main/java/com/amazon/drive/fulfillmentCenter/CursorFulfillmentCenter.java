/*
 * Backs a list with rows from a Cursor that a support LoaderManager loads for a Query, and turns
 * each new Cursor into fine-grained change events. fetch starts or reattaches the loader under
 * query.id; the LoaderManager then calls onCreateLoader and later onLoadFinished or onLoaderReset.
 * The first cursor is reported as one insert and a reset as one remove. Any later cursor is diffed
 * against the held one with DiffUtil, using the subclass's row comparisons. Subclasses supply
 * those comparisons along with get and getId.
 */
package com.amazon.drive.fulfillmentCenter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;

import com.amazon.drive.model.Query;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A fulfillment center for data backed by a {@link Cursor} loaded through a {@link CursorLoader}.
 */
public abstract class CursorFulfillmentCenter<TransformType> implements LoaderManager.LoaderCallbacks, FulfillmentCenter<TransformType> {
    private final Context applicationContext;
    private final LoaderManager loaderManager;
    private final Collection<Listener> didChangeListeners = new ArrayList<>();
    private final Query query;
    /**
     * Null before the first load, after a reset and after close(). size() reports 0 then.
     */
    public Cursor cursor;

    public CursorFulfillmentCenter(Context applicationContext, LoaderManager loaderManager, Query query) {
        // Keeps the application context rather than the one passed in; onCreateLoader hands it to
        // the CursorLoader.
        this.applicationContext = applicationContext.getApplicationContext();
        this.loaderManager = loaderManager;
        this.query = query;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object o) {
        // LoaderCallbacks is implemented raw, so the result arrives as Object and is cast here; a
        // non-Cursor result fails with ClassCastException.
        onLoadFinished((Cursor) o);
    }

    /** This method must be called to trigger data being loaded */
    @Override
    public final void fetch() {
        // initLoader reuses an existing loader with this id instead of starting a second one, so
        // query.id must not clash with other loaders in the same LoaderManager.
        loaderManager.initLoader(query.id, null, this);
    }

    @Override
    public final void registerDidChangeListener(Listener didChangeListener) {
        didChangeListeners.add(didChangeListener);
    }

    @Override
    public final void deregisterDidChangeListener(Listener didChangeListener) {
        didChangeListeners.remove(didChangeListener);
    }

    @Override
    public final int size() {
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public void close() {
        // After this, size() returns 0 and the cleared listener list means no earlier subscriber
        // hears of later loads; no remove event is sent for the dropped rows.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        didChangeListeners.clear();
    }

    /**
     * Called during diffing with both cursors already moved to the rows being compared;
     * implementations read the current row of each.
     */
    public abstract boolean areItemsTheSame(Cursor oldCursor, Cursor newCursor);

    /**
     * DiffUtil calls this only for pairs already judged the same item; returning false produces an
     * Update event for that row.
     */
    public abstract boolean areContentsTheSame(Cursor oldCursor, Cursor newCursor);

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(applicationContext, query.queryUri, query.projection, query.selection, query.selectionArgs,
                                query.sortBy);
    }

    private void onLoadFinished(Cursor newCursor) {
        // The same cursor delivered again produces no events.
        if (cursor == newCursor) {
            return;
        }

        // Turns DiffUtil's list callbacks into ChangeEvents and sends each one to every listener
        // as it arrives.
        ListUpdateCallback updateCallback = new ListUpdateCallback() {

            @Override
            public void onInserted(int position, int count) {
                notifyListeners(new Listener.ChangeEvent.Insert(position, count));
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyListeners(new Listener.ChangeEvent.Remove(position, count));
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyListeners(new Listener.ChangeEvent.Move(fromPosition, toPosition));
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                notifyListeners(new Listener.ChangeEvent.Update(position, count, payload));
            }

            private void notifyListeners(Listener.ChangeEvent event) {
                for (Listener listener : didChangeListeners) {
                    listener.onChanged(event);
                }
            }
        };

        if (cursor == null) {
            cursor = newCursor;
            // First load reports the whole cursor as one insert at 0; a cursor with no rows gives
            // Insert(0, 0).
            updateCallback.onInserted(0, newCursor.getCount());
        } else if (newCursor == null) {
            // The field is cleared before Remove is sent, so listeners that read size() during the
            // event see 0.
            int oldCount = cursor.getCount();
            cursor = null;
            updateCallback.onRemoved(0, oldCount);
        } else {
            // The diff is computed while the field still holds the old cursor; the field is
            // replaced before dispatch, so listeners reading rows during events see the new data.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new CursorDiffUtilCallback(cursor, newCursor));
            cursor = newCursor;
            dispatchDiffUtilResults(result, updateCallback);
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        onLoadFinished(null);
    }

    /**
     * Dispatches {@code diffResult} to {@code listUpdateCallback}, batching consecutive updates.
     */
    private void dispatchDiffUtilResults(DiffUtil.DiffResult diffResult, ListUpdateCallback listUpdateCallback) {
        // The result wraps the callback in a batching one that merges consecutive events of the
        // same kind and flushes the last one.
        diffResult.dispatchUpdatesTo(listUpdateCallback);
    }

    /**
     * Exposes the old and new cursors as lists for DiffUtil, positioning each cursor at the
     * requested index before calling the outer comparison.
     */
    private final class CursorDiffUtilCallback extends DiffUtil.Callback {
        private final Cursor oldCursor;
        private final Cursor newCursor;

        CursorDiffUtilCallback(Cursor oldCursor, Cursor newCursor) {
            this.oldCursor = oldCursor;
            this.newCursor = newCursor;
        }

        @Override
        public final int getOldListSize() {
            return oldCursor.getCount();
        }

        @Override
        public final int getNewListSize() {
            return newCursor.getCount();
        }

        @Override
        public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // moveToPosition returns false for a position outside the cursor, which makes the pair
            // count as different instead of comparing whatever row was current.
            return oldCursor.moveToPosition(oldItemPosition)
                    && newCursor.moveToPosition(newItemPosition)
                    && CursorFulfillmentCenter.this.areItemsTheSame(oldCursor, newCursor);
        }

        @Override
        public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldCursor.moveToPosition(oldItemPosition)
                    && newCursor.moveToPosition(newItemPosition)
                    && CursorFulfillmentCenter.this.areContentsTheSame(oldCursor, newCursor);
        }
    }
}
