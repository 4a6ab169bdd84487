// Stand-in for the metrics transport's OAuth token source (the metrics service can't be had).
package com.amazon.client.metrics.transport;

/**
 * Gives the access token the metrics transport would send. It may block.
 */
public interface OAuthHelper {
    String getAccessToken() throws Exception;
}
