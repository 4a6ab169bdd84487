package com.amazon.clouddrive.configuration;

/**
 * The account's base URLs, as answered by account/endpoint.
 */
public class Endpoints {
    public final String mContentEndpoint;
    public final String mMetadataEndpoint;
    /** The marketplace the customer signed up in; may be null. */
    public final String mMarketplaceAtSignUp;

    public Endpoints(final String contentEndpoint, final String metadataEndpoint, final String marketplaceAtSignUp) {
        mContentEndpoint = contentEndpoint;
        mMetadataEndpoint = metadataEndpoint;
        mMarketplaceAtSignUp = marketplaceAtSignUp;
    }
}
