package com.amazon.clouddrive.service.android.client;

/**
 * The cache for the metadata and content endpoints.
 * 
 */
public interface EndpointsCache {

	/**
	 * Tells whether endpoints are currently in the cache.
	 */
	public boolean areEndpointsCached();

	/**
	 * Returns endpoints that are currently in the cache.
	 * 
	 * @return Current Endpoints or <code>null</code> if no endpoints are cached
	 */
	public Endpoints getEndpoints();

	/**
	 * Caches endpoints. The endpoints can be returned through the {@link #getEndpoints()} call.
	 * 
	 * @param endpoints the endpoints to cache
	 */
	public void cacheEndpoints(Endpoints endpoints);

	/**
	 * Clears the cached endpoints.
	 */
	void clear();
}
