package com.amazon.clouddrive.internal;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Writes the body of a request to its connection.
 */
public interface PostRequestWriter {

    String getContentType();

    /**
     * Sets the streaming mode if it needs one, then writes the body.
     */
    void writeToConnection(HttpURLConnection connection) throws IOException;
}
