package com.amazon.clouddrive.configuration;

import com.amazon.clouddrive.metrics.MetricListener;

/**
 * Settings shared by every call of a client. The master endpoint, from which the account's
 * metadata and content endpoints are fetched, is read from the system property
 * "clouddrive.masterEndpoint".
 */
public class ClientConfiguration {
    public final String mUserAgent;
    public String mMasterEndpoint = System.getProperty("clouddrive.masterEndpoint", "http://localhost:8421/");
    public MetricListener mMetricListener;
    public int mConnectTimeoutMillis = 60000;
    public int mReadTimeoutMillis = 60000;
    /** How many times a call that failed with a 5xx status is tried again. */
    public int mMaxRetries = 3;

    public ClientConfiguration(final String userAgent) {
        mUserAgent = userAgent;
    }
}
