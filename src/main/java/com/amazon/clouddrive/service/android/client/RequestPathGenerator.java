/*
 * Each create method returns a RequestPath bound to one endpoint kind and an operation. Callers
 * then add query parameters and finally call getPath, which resolves the base URL only at that
 * point. Metadata and content paths share one synchronized endpoint lookup, so a getPath call may
 * make a request to the service through the client, while master paths read the configuration
 * directly. Parameters are appended in the order they are added, and null values are skipped.
 */
package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.service.exceptions.CloudDriveException;
import com.amazon.clouddrive.service.model.CloudDriveRequest;
import com.amazon.clouddrive.service.model.GetEndpointRequest;
import com.amazon.clouddrive.service.model.GetEndpointResponse;
import com.amazon.clouddrive.service.model.NodeRequest;
import com.amazon.clouddrive.service.model.PaginatedCloudDriveRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds request URLs on the master, metadata or content endpoint. The metadata and content
 * endpoints are looked up when a path is first used: from the configuration, else from the
 * endpoints cache, else from the service's account/endpoint call, whose answer is cached.
 */
class RequestPathGenerator {

    /**
     * Endpoint kinds a RequestPath can target; getPath treats any value other than MASTER and
     * METADATA as content.
     */
    private static final int MASTER = 0;
    private static final int METADATA = 1;
    private static final int CONTENT = 2;

    private final CloudDriveConfiguration mConfiguration;
    private final EndpointsCache mEndpointsCache;
    /**
     * Used only to call account/endpoint when neither the configuration nor the cache yields
     * endpoints.
     */
    private final CloudDriveServiceClient mClient;

    RequestPathGenerator(final CloudDriveConfiguration configuration, final EndpointsCache endpointsCache,
            final CloudDriveServiceClient client) {
        mConfiguration = configuration;
        mEndpointsCache = endpointsCache;
        mClient = client;
    }

    RequestPath createMasterEndpointRequestPath(final String operation) {
        return new RequestPath(MASTER, operation, null);
    }

    RequestPath createMetaDataEndpointRequestPath(final String operation) {
        return new RequestPath(METADATA, operation, null);
    }

    /**
     * A non-null resourceVersion becomes the first query parameter, so parameters added later are
     * joined with '&'.
     */
    RequestPath createMetaDataEndpointRequestPath(final String operation, final String resourceVersion) {
        return new RequestPath(METADATA, operation, resourceVersion);
    }

    RequestPath createContentEndpointRequestPath(final String operation) {
        return new RequestPath(CONTENT, operation, null);
    }

    RequestPath createContentEndpointRequestPath(final String operation, final String resourceVersion) {
        return new RequestPath(CONTENT, operation, resourceVersion);
    }

    /**
     * Synchronized so that lookups, cache writes and the configuration update run one at a time
     * across threads. The result is stored into the configuration on every call, including when it
     * was read from the configuration.
     */
    private synchronized Endpoints getEndpoints() throws CloudDriveException {
        Endpoints endpoints = mConfiguration.getEndpoints();
        // The cache is optional: a null mEndpointsCache skips both the read here and the write
        // below.
        if (endpoints == null && mEndpointsCache != null && mEndpointsCache.areEndpointsCached()) {
            endpoints = mEndpointsCache.getEndpoints();
        }
        if (endpoints == null) {
            // Network call; if it throws, the exception leaves getPath and nothing is cached or
            // stored.
            final GetEndpointResponse response = mClient.getEndpoint(new GetEndpointRequest()).call();
            // The Endpoints constructor takes the content URL first and the metadata URL second.
            endpoints = new Endpoints(response.getContentUrl(), response.getMetadataUrl());
            if (mEndpointsCache != null) {
                mEndpointsCache.cacheEndpoints(endpoints);
            }
        }
        mConfiguration.setEndpoints(endpoints);
        return endpoints;
    }

    /**
     * One request's URL: the operation on its endpoint plus form-encoded query parameters.
     */
    class RequestPath {
        private final int mEndpoint;
        private final String mOperation;
        /**
         * Grows as parameters are added; while it is empty, no '?' has been written yet.
         */
        private final StringBuilder mQuery = new StringBuilder();

        RequestPath(final int endpoint, final String operation, final String resourceVersion) {
            mEndpoint = endpoint;
            mOperation = operation;
            addParameter("resourceVersion", resourceVersion);
        }

        /**
         * Adds the parameters every request may carry, and the paging ones of a paginated request.
         */
        void addRequestParameters(final CloudDriveRequest request) {
            addParameter("applicationId", request.getApplicationId());
            addParameter("eTag", request.getETag());
            if (request instanceof PaginatedCloudDriveRequest) {
                final PaginatedCloudDriveRequest paginated = (PaginatedCloudDriveRequest) request;
                addParameter("filters", paginated.getFilters());
                addParameter("fields", paginated.getFields());
                addParameter("startToken", paginated.getStartToken());
                addParameter("limit", paginated.getLimit());
                addParameter("sort", paginated.getSort());
                // Checked here because toString would fail on null, unlike the string values,
                // which addParameter skips itself.
                if (paginated.getOffset() != null) {
                    addParameter("offset", paginated.getOffset().toString());
                }
            }
        }

        /**
         * Adds the application id a node request carries.
         */
        void addRequestParameters(final NodeRequest request) {
            addParameter("applicationId", request.getApplicationId());
        }

        /**
         * A null value adds nothing.
         */
        void addParameter(final String name, final String value) {
            if (value == null) {
                return;
            }
            try {
                // The first parameter opens with '?' and each later one with '&'; only the value
                // is URL-encoded, and the name is appended as is. For example, adding limit 10 and
                // then sort "name ASC" yields ?limit=10&sort=name+ASC.
                mQuery.append(mQuery.length() == 0 ? '?' : '&').append(name).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            } catch (final UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this is not expected to
                // be reached.
                throw new IllegalStateException(e);
            }
        }

        /**
         * The full URL.
         */
        String getPath() throws CloudDriveException {
            // The base is resolved here, not at construction, so metadata and content lookups
            // happen only when a URL is actually built.
            final String base;
            if (mEndpoint == MASTER) {
                base = mConfiguration.getMasterEndpoint();
            } else if (mEndpoint == METADATA) {
                base = getEndpoints().getMetaDataEndpoint();
            } else {
                base = getEndpoints().getContentEndpoint();
            }
            // Adds a slash between base and operation only when the base lacks one: a base ending
            // in "drive/" is used as is, while one ending in "drive" gets a slash before the
            // operation and then the query.
            return (base.endsWith("/") ? base : base + "/") + mOperation + mQuery;
        }
    }
}
