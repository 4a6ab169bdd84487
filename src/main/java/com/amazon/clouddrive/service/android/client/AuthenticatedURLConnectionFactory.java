package com.amazon.clouddrive.service.android.client;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Instances of classes implementing this interface are used to create HTTP URL Connections, where the URL Connection
 * can contain authentication information
 */
public interface AuthenticatedURLConnectionFactory {

    /**
     * Create an HTTP URL Connection for the passed in URL, with the URL Connections authentication information if it
     * has any.
     * 
     * @param url the url to create the connection for
     * @return HttpURLConnection the created url connection
     * @throws IOException an IO exception occurred creating the URL Connection
     */
    HttpURLConnection createHttpURLConnection(URL url) throws IOException;
}
