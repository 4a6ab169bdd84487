package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.service.model.SetupSourceRequest;

/**
 * An abstraction to a cache to safely hold and retrieve source info.
 */
public interface SourceInfoCache {

    /**
     * Retrieve source info that was cached with #cacheSourceInfo.
     *
     * @return source info.
     */
    BasicSourceInfo getSourceInfo();

    /**
     * Get the setup source request used to retrieve the source info data.
     *
     * @return the setup source request.
     */
    SetupSourceRequest getSetupSourceRequest();

    /**
     * Cache the given source info object, making it retrievable at a later time.
     *
     * @param sourceInfo source info to cache.
     */
    void cacheSourceInfo(BasicSourceInfo sourceInfo);

    /**
     * Checks to see if source info is already cached.
     *
     * @return true if source info is cached.
     */
    boolean isSourceInfoCached();

    /**
     * Clears the cached source info.
     */
    void clear();
}
