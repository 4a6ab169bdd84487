/*
 * Turns an endpoint choice and a relative path into a URL. The three create methods tag a
 * RequestPath with MASTER, METADATA or CONTENT, and callers then add query parameters. Later,
 * getUrl picks the base: the configured master endpoint is used directly, while the metadata and
 * content endpoints come from getEndpoints. getEndpoints returns the cached pair, or fetches it
 * through a GET on the master path and caches it, so the first metadata or content URL of an
 * account costs one extra call. A master path never consults getEndpoints, so the endpoint fetch
 * does not depend on itself.
 */
package com.amazon.clouddrive.internal;

import com.amazon.clouddrive.configuration.EndpointsCache;
import com.amazon.clouddrive.configuration.Endpoints;
import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.exceptions.NoRetryException;
import com.amazon.clouddrive.model.CloudDriveRequest;
import com.amazon.clouddrive.model.PaginatedCloudDriveRequest;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;

import org.codehaus.jackson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the URLs of calls. Metadata and content paths are relative to the account's endpoints,
 * which are fetched once from {master}account/endpoint and then kept in the EndpointsCache.
 */
public class RequestPathGenerator {
    /**
     * Endpoint selectors stored in RequestPath.mEndpoint. getUrl treats MASTER on its own and
     * tells the other two apart only by comparing with METADATA, so any other value gets the
     * content endpoint.
     */
    static final int MASTER = 0;
    static final int METADATA = 1;
    static final int CONTENT = 2;

    private final OperationFactory mOperationFactory;

    RequestPathGenerator(final OperationFactory operationFactory) {
        mOperationFactory = operationFactory;
    }

    public RequestPath createMetaDataEndpointRequestPath(final String path) {
        return new RequestPath(this, METADATA, path);
    }

    public RequestPath createContentEndpointRequestPath(final String path) {
        return new RequestPath(this, CONTENT, path);
    }

    RequestPath createMasterEndpointRequestPath(final String path) {
        return new RequestPath(this, MASTER, path);
    }

    /**
     * @return the cached endpoints, fetching them first if none are cached
     */
    synchronized Endpoints getEndpoints() throws CloudDriveException, InterruptedException {
        // The method is synchronized on this generator, so threads that miss the cache together
        // wait for a single fetch; the next one in then reads from the cache.
        final EndpointsCache cache = mOperationFactory.mAccountConfiguration.mEndpointsCache;
        Endpoints endpoints = cache.getEndpoints();
        if (endpoints == null) {
            endpoints = new CloudDriveMethodOperation<Endpoints>(mOperationFactory,
                    mOperationFactory.mClientConfiguration, mOperationFactory.mAccountConfiguration, null, "GET",
                    createMasterEndpointRequestPath("account/endpoint"), ENDPOINTS_DESERIALIZER, "getEndpoint",
                    mOperationFactory.mMetricListener, RequestPathGenerator.class).call();
            // A reply missing either URL is rejected before caching, so a later call fetches again
            // instead of building URLs on a null base.
            if (endpoints.mMetadataEndpoint == null || endpoints.mContentEndpoint == null) {
                throw new NoRetryException("The account has no endpoints.");
            }
            cache.cacheEndpoints(endpoints);
        }
        return endpoints;
    }

    private static final JsonDeserializer<Endpoints> ENDPOINTS_DESERIALIZER = new JsonDeserializer<Endpoints>() {
        @Override
        public Endpoints deserialize(final JsonParser jp) throws IOException {
            final Map<String, String> fields = AbstractCloudDriveOperation.readFields(jp);
            // The constructor order is content, metadata, marketplace. A URL absent from the reply
            // becomes null and is caught by the check in getEndpoints.
            return new Endpoints(fields.get("contentUrl"), fields.get("metadataUrl"), fields.get("marketplaceAtSignup"));
        }
    };

    /**
     * One call's URL: an endpoint, a path below it and the query parameters.
     */
    public static final class RequestPath {
        private final RequestPathGenerator mGenerator;
        private final int mEndpoint;
        private final String mPath;
        private final StringBuilder mQuery = new StringBuilder();

        RequestPath(final RequestPathGenerator generator, final int endpoint, final String path) {
            mGenerator = generator;
            mEndpoint = endpoint;
            mPath = path;
        }

        /**
         * Adds a query parameter; a null value adds nothing.
         */
        public void addParameter(final String name, final String value) {
            if (value == null) {
                return;
            }
            try {
                // The first parameter opens the query with '?' and later ones join with '&'. Name
                // and value are both form-encoded, so adding filters=kind:FILE then startToken=abc
                // yields ?filters=kind%3AFILE&startToken=abc.
                mQuery.append(mQuery.length() == 0 ? '?' : '&').append(URLEncoder.encode(name, "UTF-8"))
                        .append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (final UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch exists only to satisfy
                // the checked exception.
                throw new IllegalStateException(e);
            }
        }

        public void addParameter(final String name, final Boolean value) {
            addParameter(name, value == null ? null : value.toString());
        }

        /**
         * Adds the paging parameters of a listing request.
         */
        public void addRequestParameters(final CloudDriveRequest request) {
            // Only paging requests carry filters and startToken. For any other request nothing is
            // added, and null fields are skipped by addParameter.
            if (request instanceof PaginatedCloudDriveRequest) {
                final PaginatedCloudDriveRequest paginated = (PaginatedCloudDriveRequest) request;
                addParameter("filters", paginated.filters);
                addParameter("startToken", paginated.startToken);
            }
        }

        URL getUrl() throws CloudDriveException, InterruptedException {
            final String base;
            if (mEndpoint == MASTER) {
                base = mGenerator.mOperationFactory.mClientConfiguration.mMasterEndpoint;
            } else {
                final Endpoints endpoints = mGenerator.getEndpoints();
                base = mEndpoint == METADATA ? endpoints.mMetadataEndpoint : endpoints.mContentEndpoint;
            }
            // A slash is added only when the base lacks one, so bases ending in v1 and in v1/ both
            // give v1/nodes for the path nodes. The path is appended unencoded, and the query as
            // built.
            final String url = (base.endsWith("/") ? base : base + "/") + mPath + mQuery;
            try {
                return new URL(url);
            } catch (final MalformedURLException e) {
                // Reported with the full string, so the faulty base or path is visible.
                throw new NoRetryException("Not a URL: " + url);
            }
        }

        @Override
        public String toString() {
            // Leaves out the base, so printing a path never triggers an endpoint fetch.
            return mPath + mQuery;
        }
    }
}
