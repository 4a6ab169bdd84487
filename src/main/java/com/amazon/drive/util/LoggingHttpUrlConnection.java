/*
 * Decorates an existing HttpURLConnection so that its traffic is written to the Android log.
 * Setters forward to the wrapped connection and also record streaming modes and headers in a local
 * map, which connect() prints. The first getResponseCode call logs the status, headers and error
 * body. JSON response bodies and error bodies are read into memory once and served back as fresh
 * byte-array streams, and form-encoded request bodies pass through a LoggingOutputStream.
 */
package com.amazon.drive.util;

import android.util.Log;

import com.amazon.clouddrive.internal.utils.Closer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LoggingHttpUrlConnection extends HttpURLConnection {
    // Create default counter for tag
    static private AtomicInteger count = new AtomicInteger();
    // Try to link up request/response pairs
    private final String mTag = LoggingHttpUrlConnection.class.getSimpleName()
            + "-" + count.incrementAndGet();

    private final HttpURLConnection mConnection;

    private LoggingOutputStream mLoggingOutputStream;
    /**
     * Scratch buffer shared by both body copies; bodies are read 1024 bytes at a time.
     */
    private byte[] mBuffer = new byte[1024];
    /**
     * Used only for the log printed in connect(); the setters themselves apply the headers to the
     * wrapped connection.
     */
    private final HashMap<String, String> properties = new HashMap<>();
    private String mMethod = "GET";
    private boolean mResponseCodeRetrieved = false;
    private boolean mRetrievedInputStream = false;
    private ByteArrayOutputStream mInputStreamCopy = null;
    private IOException mInputStreamError = null;
    private boolean mRetrievedErrorStream = false;
    private ByteArrayOutputStream mErrorStreamCopy = null;

    public LoggingHttpUrlConnection(final HttpURLConnection connection) {
        super(connection.getURL());
        this.mConnection = connection;
    }

    @Override
    public void setChunkedStreamingMode(final int chunkLength) {
        mConnection.setChunkedStreamingMode(chunkLength);
        this.properties.put("ChunkedStreamingMode", Integer.toString(chunkLength));
    }

    @Override
    public void setFixedLengthStreamingMode(final int contentLength) {
        mConnection.setFixedLengthStreamingMode(contentLength);
        properties.put("FixedLengthStreamingMode", Integer.toString(contentLength));
    }

    @Override
    public void setFixedLengthStreamingMode(final long contentLength) {
        mConnection.setFixedLengthStreamingMode(contentLength);
        this.properties.put("FixedLengthStreamingMode", Long.toString(contentLength));
    }

    @Override
    public void setReadTimeout(final int newValue) {
        mConnection.setReadTimeout(newValue);
    }

    @Override
    public void setConnectTimeout(final int newValue) {
        mConnection.setConnectTimeout(newValue);
    }

    @Override
    public void setUseCaches(final boolean newValue) {
        mConnection.setUseCaches(newValue);
    }

    @Override
    public void setDoInput(final boolean newValue) {
        mConnection.setDoInput(newValue);
    }

    @Override
    public void setDoOutput(final boolean newValue) {
        mConnection.setDoOutput(newValue);
    }

    @Override
    public void setRequestMethod(final String method) throws ProtocolException {
        mConnection.setRequestMethod(method);
        this.mMethod = method;
    }

    @Override
    public void addRequestProperty(final String field, final String newValue) {
        mConnection.addRequestProperty(field, newValue);
        // The log map keeps the first value for a field, while the wrapped connection still
        // receives every added value.
        if (properties.get(field) == null) { this.properties.put(field, newValue); }
    }

    @Override
    public void setRequestProperty(final String field, final String newValue) {
        mConnection.setRequestProperty(field, newValue);
        this.properties.put(field, newValue);
    }

    @Override
    public String getHeaderField(final String key) {
        return mConnection.getHeaderField(key);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return mConnection.getHeaderFields();
    }

    @Override
    public void disconnect() {
        android.util.Log.d(mTag, "Disconnect " + mMethod + " " + url);
        Closer.closeQuietly(mInputStreamCopy);
        Closer.closeQuietly(mErrorStreamCopy);
        mInputStreamCopy = null;
        mErrorStreamCopy = null;
        mBuffer = null;
        mConnection.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return mConnection.usingProxy();
    }

    @Override
    public void connect() throws IOException {
        android.util.Log.d(mTag, "Connect " + mMethod + " " + url);
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            android.util.Log.d(mTag, "Property - " + entry.getKey() + " : " + entry.getValue());
        }
        mConnection.connect();
    }

    @Override
    public int getResponseCode() throws IOException {
        if (!mResponseCodeRetrieved) {
            // The flag is set before the call, so a failing call is not retried. Later calls
            // return the stored responseCode field, which keeps HttpURLConnection's initial -1 if
            // the first attempt threw.
            this.mResponseCodeRetrieved = true;
            try {
                this.responseCode = mConnection.getResponseCode();
                this.responseMessage = mConnection.getResponseMessage();
            } finally {
                // This block runs even when the wrapped call throws, so a failed request still
                // logs its status line, headers and error body. Reading the error body here also
                // caches it for getErrorStream.
                android.util.Log.d(mTag, "ResponseMessage of " + responseMessage + "(" + responseCode + ") for " + mMethod + " " + url);
                final Map<String, List<String>> headers = getHeaderFields();
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    android.util.Log.d(mTag, "ResponseHeader - " + entry.getKey() + " : " + entry.getValue());
                }
                if (retrieveErrorStreamCopy() != null) {
                    android.util.Log.d(mTag, "ErrorStream: " + mErrorStreamCopy.toString());
                }
            }
        }
        return responseCode;
    }

    @Override
    public String getResponseMessage() throws IOException {
        getResponseCode();
        return responseMessage;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // getContentType uses the inherited header lookup, which reaches the wrapped connection
        // through getHeaderField. Only an exact application/json type, in any case, is buffered,
        // so a type with a charset parameter is streamed directly.
        if ("application/json".equalsIgnoreCase(getContentType())) {
            if (retrieveInputStreamCopy() != null) {
                android.util.Log.d(mTag, "InputStream: " + mInputStreamCopy.toString());
                // Each call gets a new stream over the same cached bytes, so the body can be read
                // more than once.
                return new ByteArrayInputStream(mInputStreamCopy.toByteArray());
            }
            // A copy lost to a read error is reported as an IOException that carries the original
            // cause, instead of a read of the already consumed wrapped stream.
            if (mInputStreamError != null) {
                throw new IOException("Error reading the input stream for " + mMethod + " " + url,
                        mInputStreamError);
            }
        }
        return mConnection.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        String contentType = this.properties.get("Content-Type");

        // Only a form-urlencoded Content-Type set through this wrapper turns on body logging; the
        // logging stream is created once and returned on every later call.
        boolean isJSON = "application/x-www-form-urlencoded".equalsIgnoreCase(contentType);
        if (mLoggingOutputStream == null && isJSON) {
            mLoggingOutputStream = new LoggingOutputStream(mTag, mConnection.getOutputStream());
        }

        return mLoggingOutputStream == null ? mConnection.getOutputStream() : mLoggingOutputStream;
    }

    @Override
    public InputStream getErrorStream() {
        // Returns null when the wrapped connection had no error stream; otherwise it returns a new
        // stream over the cached copy each time.
        return retrieveErrorStreamCopy() == null ? null : new ByteArrayInputStream(
                mErrorStreamCopy.toByteArray());
    }

    /**
     * Reads the whole body into memory on the first call only. Later calls return the same copy,
     * which is null after an I/O error.
     */
    private ByteArrayOutputStream retrieveInputStreamCopy() {
        InputStream inputStream = null;

        try {
            if (!mRetrievedInputStream) {
                mRetrievedInputStream = true;
                inputStream = mConnection.getInputStream();
                if (inputStream != null) {
                    mInputStreamCopy = new ByteArrayOutputStream();
                    // read starts at 0, so the first pass writes nothing, and the loop stops when
                    // read returns -1.
                    for (int read = 0; read != -1; read = inputStream.read(mBuffer)) {
                        mInputStreamCopy.write(mBuffer, 0, read);
                    }
                }
            }
        } catch (IOException ioe) {
            Log.e(mTag, "Error reading the input stream for " + mMethod + " " + url, ioe);
            // The error is kept only if copying had started; the partial copy is dropped, so
            // callers never see a truncated body.
            if (mInputStreamCopy != null) {
                mInputStreamCopy = null;
                mInputStreamError = ioe;
            }
        } finally {
            Closer.closeQuietly(inputStream);
        }

        return mInputStreamCopy;
    }

    /**
     * Makes the same one-time copy as for the input stream, but a read error is only logged, and
     * whatever was copied before it is kept.
     */
    private ByteArrayOutputStream retrieveErrorStreamCopy() {
        InputStream errorStream = null;

        try {
            if (!mRetrievedErrorStream) {
                mRetrievedErrorStream = true;
                errorStream = mConnection.getErrorStream();
                if (errorStream != null) {
                    mErrorStreamCopy = new ByteArrayOutputStream();
                    for (int read = 0; read != -1; read = errorStream.read(mBuffer)) {
                        mErrorStreamCopy.write(mBuffer, 0, read);
                    }
                }
            }
        } catch (IOException ioe) {
            Log.e(mTag, "Error reading the error stream for " + mMethod + " " + url, ioe);
        } finally {
            Closer.closeQuietly(errorStream);
        }

        return mErrorStreamCopy;
    }
}
