/*
 * Tees request bytes into the real output stream and an in-memory copy, and logs the copy as text
 * when the stream is closed.
 */
package com.amazon.drive.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class LoggingOutputStream extends OutputStream {

    private final OutputStream mBaseOutputStream;
    private final ByteArrayOutputStream mCopyOutputStream;
    private final String mTag;
    private boolean mIsClosed;

    public LoggingOutputStream(final String tag, final OutputStream baseOutputStream) {
        mBaseOutputStream = baseOutputStream;
        mCopyOutputStream = new ByteArrayOutputStream();
        mTag = tag;
    }

    /**
     * Close the base output stream and log the copy of the output just once.
     * @throws IOException if closing the base output stream fails
     */
    @Override
    public final void close() throws IOException {
        mBaseOutputStream.close();
        if (!mIsClosed) {
            mIsClosed = true;
            // toString decodes the copy with the platform default charset.
            android.util.Log.d(mTag, "OutputStream - " + mCopyOutputStream.toString());
        }
        mCopyOutputStream.close();
    }

    @Override
    public final void flush() throws IOException {
        mBaseOutputStream.flush();
    }

    @Override
    public final void write(final int oneByte) throws IOException {
        // Only the single-byte write is overridden, so array writes reach this method one byte at
        // a time through OutputStream's default methods, and the copy grows with the whole body.
        mBaseOutputStream.write(oneByte);
        mCopyOutputStream.write(oneByte);
    }
}
