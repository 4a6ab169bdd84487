/*
 * Writes a request object as the body of an HTTP POST by serializing it with the given JSON
 * serializer onto the connection's output stream, and reports a form-urlencoded content type for
 * that body.
 */
package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.service.exceptions.CloudDriveException;
import com.amazon.clouddrive.service.exceptions.NoRetryException;
import com.amazon.clouddrive.service.model.serializer.JsonSerializer;

import java.io.IOException;
import java.net.HttpURLConnection;

class SinglePartPostRequestWriter<Request> implements PostRequestWriter {
    static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
    private final Request mRequest;
    private final JsonSerializer<Request> mSerializer;

    SinglePartPostRequestWriter(final Request request, final JsonSerializer<Request> serializer) {
        mRequest = request;
        mSerializer = serializer;
    }

    @Override
    public void writeToConnection(final HttpURLConnection connection) throws CloudDriveException {
        try {
            CloudDriveObjectMapper.writeStream(connection.getOutputStream(), mRequest, mSerializer);
        } catch (IOException e) {
            // An I/O failure while opening or writing the stream is rethrown as a
            // NoRetryException, without the original IOException as its cause.
            throw new NoRetryException("There was an error in generating the OutputStream for the request.");
        }
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE;
    }
}
