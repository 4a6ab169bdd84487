/*
 * Builds a multipart/form-data body in memory up to the file bytes, then streams the file from the
 * input stream and ends with the closing boundary. The head holds the optional metadata part and
 * the content part's headers, so its size is known before the streaming mode is chosen. In
 * fixed-length mode the declared length is the head, plus the content length, plus the tail. The
 * writer closes the input stream it was given whether or not the copy succeeds.
 */
package com.amazon.clouddrive.internal;

import com.amazon.clouddrive.handlers.ProgressListener;
import com.amazon.clouddrive.internal.utils.Closer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Sends file bytes as multipart/form-data: an optional "metadata" part holding JSON, then a
 * "content" part holding the bytes.
 */
public class MultiPartRequestBodyWriter implements PostRequestWriter {
    static final String LINE_END = "\r\n";
    static final String BOUNDARY = "*****";
    private static final int BLOCK_SIZE = 8192;

    private final byte[] mMetadata;
    private final InputStream mInputStream;
    private final long mContentLength;
    private final String mFileName;
    private final ProgressListener mProgressListener;
    private final boolean mChunked;

    /**
     * @param metadata the JSON of the metadata part, or null to send none
     */
    public MultiPartRequestBodyWriter(final byte[] metadata, final InputStream inputStream, final long contentLength,
            final String fileName, final ProgressListener progressListener, final boolean chunked) {
        mMetadata = metadata;
        mInputStream = inputStream;
        mContentLength = contentLength;
        mFileName = fileName;
        mProgressListener = progressListener;
        mChunked = chunked;
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public void writeToConnection(final HttpURLConnection connection) throws IOException {
        final ByteArrayOutputStream head = new ByteArrayOutputStream();
        if (mMetadata != null) {
            head.write(ascii("--" + BOUNDARY + LINE_END
                    + "Content-Disposition: form-data; name=\"metadata\"" + LINE_END + LINE_END));
            head.write(mMetadata);
            head.write(ascii(LINE_END));
        }
        // The file name is URL-encoded as UTF-8, so "my file.txt" is sent as "my+file.txt". A null
        // name is sent as an empty one.
        head.write(ascii("--" + BOUNDARY + LINE_END
                + "Content-Disposition: form-data; name=\"content\"; filename=\""
                + URLEncoder.encode(mFileName == null ? "" : mFileName, "UTF-8") + "\"" + LINE_END
                + "Content-Type: application/octet-stream" + LINE_END + LINE_END));
        // The tail, CRLF then --*****-- then CRLF, is 13 bytes long and is counted in the fixed
        // length below.
        final byte[] tail = ascii(LINE_END + "--" + BOUNDARY + "--" + LINE_END);
        if (mChunked) {
            // Chunked mode needs no total length up front, so a content length that is wrong does
            // not upset the declared size.
            connection.setChunkedStreamingMode(BLOCK_SIZE);
        } else {
            connection.setFixedLengthStreamingMode(head.size() + mContentLength + tail.length);
        }
        final byte[] buffer = new byte[BLOCK_SIZE];
        long done = 0;
        final OutputStream out;
        try {
            out = connection.getOutputStream();
            head.writeTo(out);
            int read;
            // Each read asks for at most the bytes still owed. With a length of 10000 the reads
            // ask for 8192 and then 1808, and no more than mContentLength bytes are sent even if
            // the stream holds more.
            while (done < mContentLength
                    && (read = mInputStream.read(buffer, 0, (int) Math.min(buffer.length, mContentLength - done))) > 0) {
                out.write(buffer, 0, read);
                done += read;
                if (mProgressListener != null) {
                    mProgressListener.onProgress(done, mContentLength);
                }
            }
        } finally {
            Closer.closeQuietly(mInputStream);
        }
        // A stream that ends early fails here, before the tail is written, because otherwise the
        // multipart framing, and in fixed mode the declared length, would not match.
        if (done < mContentLength) {
            throw new IOException("The stream ended after " + done + " of " + mContentLength + " bytes.");
        }
        out.write(tail);
        out.flush();
    }

    private static byte[] ascii(final String text) throws IOException {
        return text.getBytes("US-ASCII");
    }
}
