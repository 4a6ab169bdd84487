package com.amazon.clouddrive.service.model;

import java.io.InputStream;

/**
 * Downloaded content: its stream and its length (-1 when unknown). Closing the stream releases
 * the connection.
 */
public class InputStreamResponse {
    private final InputStream mInputStream;
    private final long mContentLength;

    public InputStreamResponse(final InputStream inputStream, final long contentLength) {
        mInputStream = inputStream;
        mContentLength = contentLength;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public long getContentLength() {
        return mContentLength;
    }
}
