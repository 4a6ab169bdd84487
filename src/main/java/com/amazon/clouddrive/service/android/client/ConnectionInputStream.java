/*
 * Wraps an HTTP response body so that closing the stream also disconnects the connection it came
 * from.
 */
package com.amazon.clouddrive.service.android.client;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * A response body that releases its connection when it is closed.
 */
public class ConnectionInputStream extends FilterInputStream {
    private final HttpURLConnection mConnection;

    ConnectionInputStream(final HttpURLConnection connection, final InputStream in) {
        super(in);
        mConnection = connection;
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            // In finally, so the connection is released even when closing the body throws; that
            // exception still reaches the caller.
            mConnection.disconnect();
        }
    }
}
