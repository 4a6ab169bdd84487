package com.amazon.clouddrive.service.android.client;

/**
 * The account's metadata and content base URLs, as answered by account/endpoint.
 */
public class Endpoints {
    private final String mContentEndpoint;
    private final String mMetaDataEndpoint;

    public Endpoints(final String contentEndpoint, final String metaDataEndpoint) {
        mContentEndpoint = contentEndpoint;
        mMetaDataEndpoint = metaDataEndpoint;
    }

    public String getContentEndpoint() {
        return mContentEndpoint;
    }

    public String getMetaDataEndpoint() {
        return mMetaDataEndpoint;
    }
}
