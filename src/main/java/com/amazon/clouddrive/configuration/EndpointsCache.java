package com.amazon.clouddrive.configuration;

/**
 * Keeps the account's endpoints, so that account/endpoint is asked only once.
 */
public interface EndpointsCache {

    /**
     * @return the cached endpoints, or null when none are cached
     */
    Endpoints getEndpoints();

    void cacheEndpoints(Endpoints endpoints);
}
