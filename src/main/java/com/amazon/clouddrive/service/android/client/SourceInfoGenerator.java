package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.service.exceptions.CloudDriveException;
import com.amazon.clouddrive.service.model.SourceInfoResponse;

/**
 * SourceInfoGenerator can be used to generate source info using the Cloud Drive Service setup source
 * endpoint. This will only perform the setup source action if the source info is not already
 * cached.
 */
public class SourceInfoGenerator {

    private final SourceInfoCache mSourceInfoCache;
    private final CloudDriveServiceClient mClient;

    SourceInfoGenerator(final SourceInfoCache sourceInfoCache, final CloudDriveServiceClient client) {
        mSourceInfoCache = sourceInfoCache;
        mClient = client;
    }

    /**
     * Obtain a BasicSourceInfo to use on client creation. This performs a "setup source" action the
     * first time it is called.
     *
     * @return BasicSourceInfo.
     * @throws com.amazon.clouddrive.service.exceptions.CloudDriveException
     */
    BasicSourceInfo createSourceInfo() throws CloudDriveException {
        return getInitializedSourceInfo();
    }

    /**
     * Either retrieve or generate source info. If it is cached, it will be retrieved. If it is not
     * cached, the setup source endpoint will be called and the response will be cached.
     *
     * @return source info
     * @throws CloudDriveException
     */
    private synchronized BasicSourceInfo getInitializedSourceInfo() throws CloudDriveException {
        BasicSourceInfo sourceInfo;
        if (mSourceInfoCache.isSourceInfoCached()) {
            sourceInfo = mSourceInfoCache.getSourceInfo();
        } else {
            CloudDriveOperation<SourceInfoResponse> setupSourceCall = mClient.setupSource(mSourceInfoCache.getSetupSourceRequest());
            // If this call throws, nothing is cached, and the next call tries setup source again.
            SourceInfoResponse response = setupSourceCall.call();
            sourceInfo = new BasicSourceInfo(response);
            // Cached only after the response is wrapped, so a failed conversion leaves the cache
            // empty.
            mSourceInfoCache.cacheSourceInfo(sourceInfo);
        }
        return sourceInfo;
    }
}
