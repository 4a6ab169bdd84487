/*
 * Downloads a resource with a GET and streams its bytes into an OutputStream supplied by the
 * caller, in blocks of a configurable size. prepare adds nothing because the request has no body.
 * readResponse copies until the input stream reports its end, and after each block it calls the
 * progress listener with the running total. Retrying is switched off for this operation.
 */
package com.amazon.clouddrive.internal;

import com.amazon.clouddrive.configuration.AccountConfiguration;
import com.amazon.clouddrive.configuration.ClientConfiguration;
import com.amazon.clouddrive.handlers.ProgressListener;
import com.amazon.clouddrive.internal.utils.Closer;
import com.amazon.clouddrive.metrics.MetricListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * A GET that copies the answer's bytes into an output stream, reporting progress against the
 * Content-Length. The output stream is flushed, not closed.
 */
public class DownloadFileOperation extends AbstractCloudDriveOperation<Void> {
    private final ProgressListener mProgressListener;
    private final OutputStream mOutputStream;
    private final int mBlockSize;

    public DownloadFileOperation(final OperationFactory operationFactory,
            final ClientConfiguration clientConfiguration, final AccountConfiguration accountConfiguration,
            final SourceInfoGenerator sourceInfoGenerator, final RequestPathGenerator.RequestPath requestPath,
            final String metricName, final MetricListener metricListener, final ProgressListener progressListener,
            final Class<?> requestClass, final OutputStream outputStream, final int blockSize) {
        super(operationFactory, clientConfiguration, accountConfiguration, sourceInfoGenerator, requestPath, "GET",
                metricName, metricListener, requestClass);
        mProgressListener = progressListener;
        mOutputStream = outputStream;
        // A block size of zero or less falls back to 8192 bytes, so a caller can pass 0 to get the
        // default.
        mBlockSize = blockSize > 0 ? blockSize : 8192;
    }

    @Override
    void prepare(final HttpURLConnection connection) {
    }

    @Override
    boolean canRetry() {
        // Bytes already written to the output stream cannot be taken back.
        return false;
    }

    @Override
    Void readResponse(final HttpURLConnection connection) throws IOException {
        // getContentLength gives -1 when the server sends no length, and that -1 is then passed to
        // the listener as the total.
        final long total = connection.getContentLength();
        final InputStream in = connection.getInputStream();
        try {
            final byte[] buffer = new byte[mBlockSize];
            long done = 0;
            int read;
            // Copies until read returns -1 at the end of the stream. Progress is bytes so far
            // against the total, for example 8192 of 20000 after a first full block.
            while ((read = in.read(buffer)) > 0) {
                mOutputStream.write(buffer, 0, read);
                done += read;
                if (mProgressListener != null) {
                    mProgressListener.onProgress(done, total);
                }
            }
            mOutputStream.flush();
        } finally {
            // The input is closed even when a write to the output stream fails.
            Closer.closeQuietly(in);
        }
        return null;
    }
}
