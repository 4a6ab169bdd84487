/*
 * Runs a SharedCollectionOperation off the main thread and turns its outcome into a Response.
 * Success carries the share Uri. Failures carry an absent Uri and a status that separates
 * NoRetryException from every other error.
 */
package com.amazon.drive.cds.operation;

import android.content.ContentResolver;
import android.net.Uri;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.exceptions.NoRetryException;
import com.amazon.drive.task.ListenableTask;
import com.amazon.drive.util.Optional;
import com.amazon.mixtape.persist.MixtapePersistClient;

import java.util.List;

public class SharedCollectionAsyncTask extends ListenableTask {
    final private static String TAG = SharedCollectionAsyncTask.class.toString();

    final private SharedCollectionOperation mOp;

    public enum ResponseStatus {
        SUCCESS, NO_RETRY_ERROR, OTHER_ERROR
    }

    public final class Response {
        public final ResponseStatus mResponseStatus;
        public final Optional<Uri> sharedUri;

        Response(final ResponseStatus errorType, final Optional<Uri> resultURI) {
            this.mResponseStatus = errorType;
            this.sharedUri = resultURI;
        }
    }

    public SharedCollectionAsyncTask(MixtapePersistClient cdsClient,
            ContentResolver contentResolver, List<String> nodeIds) {
        // The operation is built eagerly, so an empty nodeIds list makes this constructor throw
        // IllegalStateException.
        mOp = new SharedCollectionOperation(cdsClient, contentResolver, nodeIds);
    }

    @Override
    protected Object doInBackground(Object[] args) {
        // The args are ignored, and the returned Object is always a Response.
        return executeOperation();
    }

    private Response executeOperation() {
        try {
            return new Response(ResponseStatus.SUCCESS, Optional.of(mOp.execute()));
        } catch (NoRetryException e) {
            return new Response(ResponseStatus.NO_RETRY_ERROR, Optional.<Uri> absent());
        } catch (CloudDriveException | InterruptedException e) {
            return new Response(ResponseStatus.OTHER_ERROR, Optional.<Uri> absent());
        }
    }
}
