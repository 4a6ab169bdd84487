package com.amazon.clouddrive.configuration;

import com.amazon.clouddrive.internal.BasicSourceInfo;
import com.amazon.clouddrive.model.SetupSourceRequest;

/**
 * Keeps the source that account/source registered, so that it is registered only once.
 */
public interface SourceInfoCache {

    boolean isSourceInfoCached();

    BasicSourceInfo getSourceInfo();

    /**
     * @return the request that registers this device as a source
     */
    SetupSourceRequest getSetupSourceRequest();

    void cacheSourceInfo(BasicSourceInfo sourceInfo);
}
