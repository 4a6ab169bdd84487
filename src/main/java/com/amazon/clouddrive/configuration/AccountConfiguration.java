package com.amazon.clouddrive.configuration;

import com.amazon.clouddrive.service.android.client.AuthenticatedURLConnectionFactory;

/**
 * What a client needs to know about one account: how to open its authenticated connections, and
 * where its endpoints and its registered source are kept.
 */
public class AccountConfiguration {
    public final AuthenticatedURLConnectionFactory mAuthenticatedURLConnectionFactory;
    public final EndpointsCache mEndpointsCache;
    public final SourceInfoCache mSourceInfoCache;

    public AccountConfiguration(final AuthenticatedURLConnectionFactory authenticatedURLConnectionFactory,
            final EndpointsCache endpointsCache, final SourceInfoCache sourceInfoCache) {
        mAuthenticatedURLConnectionFactory = authenticatedURLConnectionFactory;
        mEndpointsCache = endpointsCache;
        mSourceInfoCache = sourceInfoCache;
    }
}
