/*
 * Returns the account's source, registering it with the service only when the SourceInfoCache
 * holds none. The registration is a POST to account/source on the metadata endpoint, so it first
 * needs the endpoints from RequestPathGenerator. Its body is the cache's SetupSourceRequest
 * serialized as JSON, and the reply is reduced to sourceId and deviceId. Only a reply that carries
 * a sourceId is cached.
 */
package com.amazon.clouddrive.internal;

import com.amazon.clouddrive.configuration.SourceInfoCache;
import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.model.SetupSourceRequest;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;
import com.amazon.clouddrive.model.serializer.SetupSourceRequestSerializer;

import org.codehaus.jackson.JsonParser;

import java.io.IOException;
import java.util.Map;

/**
 * Registers this device as a source of the account through account/source the first time a call
 * is made, and keeps the answer in the account's SourceInfoCache.
 */
public class SourceInfoGenerator {
    private final OperationFactory mOperationFactory;

    SourceInfoGenerator(final OperationFactory operationFactory) {
        mOperationFactory = operationFactory;
    }

    /**
     * @return the cached source, registering it first if none is cached
     */
    public synchronized BasicSourceInfo createSourceInfo() throws CloudDriveException, InterruptedException {
        final SourceInfoCache cache = mOperationFactory.mAccountConfiguration.mSourceInfoCache;
        // The method is synchronized on this generator, so threads arriving together register
        // once; the later ones return the cached value from here.
        if (cache.isSourceInfoCached()) {
            return cache.getSourceInfo();
        }
        final SetupSourceRequest request = cache.getSetupSourceRequest();
        final BasicSourceInfo sourceInfo = new CloudDriveBodyOperation<BasicSourceInfo>(mOperationFactory,
                mOperationFactory.mClientConfiguration, mOperationFactory.mAccountConfiguration, null,
                new SinglePartPostRequestWriter<SetupSourceRequest>(request, SetupSourceRequestSerializer.INSTANCE),
                SOURCE_INFO_DESERIALIZER,
                mOperationFactory.mRequestPathGenerator.createMetaDataEndpointRequestPath("account/source"), "POST",
                "setupSource", mOperationFactory.mMetricListener, SetupSourceRequest.class).call();
        // Failing without caching leaves the cache empty, so the next call registers again instead
        // of reusing a source that has no id.
        if (sourceInfo == null || sourceInfo.mSourceId == null) {
            throw new CloudDriveException("The service registered no source.");
        }
        cache.cacheSourceInfo(sourceInfo);
        return sourceInfo;
    }

    /** Reads "sourceId" and "deviceId", wherever they stand in the answer. */
    private static final JsonDeserializer<BasicSourceInfo> SOURCE_INFO_DESERIALIZER =
            new JsonDeserializer<BasicSourceInfo>() {
                @Override
                public BasicSourceInfo deserialize(final JsonParser jp) throws IOException {
                    final Map<String, String> fields = AbstractCloudDriveOperation.readFields(jp);
                    // A missing deviceId gives null and is accepted, because createSourceInfo
                    // checks only sourceId.
                    return new BasicSourceInfo(fields.get("sourceId"), fields.get("deviceId"));
                }
            };
}
