package com.amazon.drive.recents;

import android.net.Uri;

import com.amazon.drive.model.Query;

/**
 * A Source of data of type T, which can be queried.
 *
 * @param <T> The type of data coming from this DataSource.
 */
public interface DataSource<T> {

    /**
     * A callback listener for query results.
     */
    interface SingleResultCallback<T> {
        /**
         * Notifies a listener that the query call has completed successfully.
         *
         * @param data the new data for the query.
         */
        void onCompleted(T data);

        /**
         * Notifies a listener that the last call to {@link #onCompleted} is no longer valid, and the client should discard the data.
         */
        void onDataInvalidated();

        /**
         * Notifies a listener that the query call has failed.
         */
        void onError();
    }

    /**
     * Performs a new query. When the query is complete, the {@link SingleResultCallback#onCompleted(Object)} method of the supplied callback will be invoked.
     *
     * @param query    The parameters of the query to run.
     * @param callback The SingleResultCallback to notify of the result, whether success or failure.
     */
    void query(Query query, SingleResultCallback<T> callback);

    /**
     * @return the URI which this {@link DataSource} provides access to.
     */
    Uri getUri();
}
