package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.service.exceptions.CloudDriveException;

import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The class containing the configuration of the CloudDrive service calls
 * <p>
 * The configurable properties are:
 * <ul>
 * <li>User-Agent</li>
 * <li>Connection timeout</li>
 * <li>SO timeout</li>
 * <li>Max Retries for Network Errors</li>
 * </ul>
 */
public class CloudDriveConfiguration {

    private static final int DEFAULT_MAX_RETRIES = 5;
    /**
     * The SO Timeout value in milliseconds.
     */
    private final int mReadTimeOutMS;
    /**
     * The Connect Timeout value in milliseconds.
     */
    private final int mConnectionTimeOutMS;
    private final String mUserAgent;
    /**
     * Held in an AtomicLong so a delay set on one thread is seen by others. The other mutable
     * fields have no such guarantee.
     */
    private final AtomicLong mDelay = new AtomicLong(0);
    private int mMaxRetries;

    private String mMasterEndpoint;

    @CheckForNull
    private Endpoints mEndpoints;

    private BasicSourceInfo mSourceInfo;

    @CheckForNull
    private SourceInfoGenerator mSourceInfoGenerator;

    /**
     * Copies everything except the source info generator, so the copy never generates source info
     * by itself. The Endpoints and BasicSourceInfo objects are shared with the other
     * configuration, not cloned.
     */
    CloudDriveConfiguration(final CloudDriveConfiguration otherConfiguration) {
        mUserAgent = otherConfiguration.mUserAgent;
        mConnectionTimeOutMS = otherConfiguration.mConnectionTimeOutMS;
        mReadTimeOutMS = otherConfiguration.mReadTimeOutMS;

        mMasterEndpoint = otherConfiguration.mMasterEndpoint;
        mEndpoints = otherConfiguration.mEndpoints;
        mSourceInfo = otherConfiguration.mSourceInfo;

        // Goes through the setters, so the non-negative checks run again on values that already
        // passed them.
        setMaxNetworkRetries(otherConfiguration.getMaxNetworkRetries());
        setOperationDelay(otherConfiguration.getOperationDelay());
    }

    /**
     * The constructor of the configuration for the Cloud Drive client.
     * 
     * @param userAgent the user agent to use for all outgoing calls - required
     * @param connectTimeOutMS the time-out value in milliseconds when connecting to the CloudDrive service.
     * @param soTimeOutMS the time-out value in milliseconds when reading server response.
     * @param maxRetries the number of times to retry operations in case a network error occurs
     * @param masterEndpoint the name of the master endpoint specific to the region
     */
    public CloudDriveConfiguration(final String userAgent, final int connectTimeOutMS, final int soTimeOutMS,
            final int maxRetries, final String masterEndpoint) {
        mUserAgent = userAgent;
        mConnectionTimeOutMS = connectTimeOutMS;
        mReadTimeOutMS = soTimeOutMS;
        setMaxNetworkRetries(maxRetries);
        mMasterEndpoint = "https://" + masterEndpoint + "/"; // NON-NLS
    }

    /**
     * The simplified constructor of the configuration for the Cloud Drive client. This generates a client with a
     * connection timeout of 60 seconds, and read timeout of 60 seconds.
     * 
     * @param userAgent the user agent to use for all outgoing calls - required
     * @param masterEndpoint the name of the master endpoint specific to the region
     */
    public CloudDriveConfiguration(final String userAgent, final String masterEndpoint) {
        // 60000 ms is 60 s for both the connect and the read timeout, with the default of 5
        // network retries.
        this(userAgent, 60000, 60000, DEFAULT_MAX_RETRIES, masterEndpoint);
    }

    /**
     * Returns the amount of time in milliseconds to delay before attempting an operation, default is 0.
     * 
     * @return long the amount of time in milliseconds to delay
     */
    public long getOperationDelay() {
        return mDelay.get();
    }

    /**
     * Sets the amount of time in milliseconds to delay before attempting an operation, default is 0.
     * 
     * @param millis long the amount of time in milliseconds to delay
     */
    public void setOperationDelay(final long millis) {
        // Zero is allowed and means no delay. Negative values are rejected before anything is
        // stored.
        if (millis < 0) {
            throw new IllegalArgumentException("Operation Delay must be a value greater than or equal to zero.");
        }
        mDelay.set(millis);
    }

    /**
     * Returns the Region specific endpoint to use to perform the initial operation to retrieve the endpoints services.
     * If there has not yet been a set of region specific endpoints retrieved, then the endpoint will be used to
     * retrieve them. If there has been a set of endpoints retrieved, those endpoints will be used for region specific
     * requests after this point.
     * 
     * @return String the endpoint to perform calls to the service against to obtain endpoints
     */
    public String getMasterEndpoint() {
        return mMasterEndpoint;
    }

    /**
     * Sets the Region specific endpoint to use to perform the initial operation to retrieve the endpoints services.
     * 
     * @param masterEndpoint the endpoint to perform calls to the service against to obtain endpoints
     */
    public void setMasterEndpoint(final @Nonnull String masterEndpoint) {
        // Unlike the constructor, this stores the value as given, so it must already include the
        // scheme and trailing slash.
        mMasterEndpoint = masterEndpoint;
    }

    /**
     * Returns the max number of retries for network errors that will be attempted before the operation is considered
     * failed.
     * 
     * @return int the max number of network retries to attempt
     */
    public int getMaxNetworkRetries() {
        return mMaxRetries;
    }

    /**
     * Sets the max number of retries for network errors that will be attempted before the operation is considered
     * failed.
     * 
     * @param maxRetries int the max number of network retries to attempt
     */
    public void setMaxNetworkRetries(final int maxRetries) {
        // Zero is allowed and means a network error fails the operation with no retry.
        if (maxRetries < 0) {
            throw new IllegalArgumentException("The maxNetworkRetries must be greater than or equal to zero.");
        }
        mMaxRetries = maxRetries;
    }

    /**
     * Sets the Region specific endpoints to perform requests against
     * 
     * @param endpoints the endpoints to set for performing requests
     */
    public void setEndpoints(final Endpoints endpoints) {
        mEndpoints = endpoints;
    }

    /**
     * Returns the Region specific endpoints to perform requests against
     * 
     * @return Endpoints the endpoints associated with the account. May return null if the endpoints have not yet been
     *         set or were cleared due to an endpoint or source change
     */
    @CheckForNull
    public Endpoints getEndpoints() {
        return mEndpoints;
    }

    /**
     * Returns the Region specific endpoint to perform content based requests against
     * 
     * @return String the content endpoint for the account
     */
    @CheckForNull
    public String getContentEndpoint() {
        // Null until endpoints are set, and null again after clearEndpoints.
        return mEndpoints == null ? null : mEndpoints.getContentEndpoint();
    }

    /**
     * Returns the Region specific endpoint to perform metadata based requests against
     * 
     * @return String the metadata endpoint for the account
     */
    @CheckForNull
    public String getMetaDataEndpoint() {
        return mEndpoints == null ? null : mEndpoints.getMetaDataEndpoint();
    }

    /**
     * Returns the time-out value in milliseconds when reading from the Cloud Drive service.
     * 
     * @return the time-out value in milliseconds when reading from the Cloud Drive service.
     */
    public int getReadTimeOutMS() {
        return mReadTimeOutMS;
    }

    /**
     * Returns the time-out value in milliseconds when connecting to the Cloud Drive service.
     * 
     * @return the time-out value in milliseconds when connecting to the Cloud Drive service.
     */
    public int getConnectionTimeOutMS() {
        return mConnectionTimeOutMS;
    }

    /**
     * Returns the user agent string to be sent to the Cloud Drive service in the User-Agent HTTP Header
     * 
     * @return the user agent string to be sent to the Cloud Drive service in the User-Agent HTTP Header
     */
    public String getUserAgent() {
        return mUserAgent;
    }

    /**
     * Resets the Region specific endpoints so new calls to the service will retrieve them
     */
    void clearEndpoints() {
        mEndpoints = null;
    }

    /**
     * Returns the selected source info to use for all API interactions with the Drive service, generating it first
     * if none is set and a generator is available.
     * 
     * @return BasicSourceInfo the source info to use - if null returned no source info will be used.
     */
    public BasicSourceInfo getSourceInfo() throws CloudDriveException {
        // Generates only when nothing is set and a generator exists. If the generator returns null
        // or throws, mSourceInfo stays null and the next call tries again.
        if (mSourceInfo == null && mSourceInfoGenerator != null) {
            mSourceInfo = mSourceInfoGenerator.createSourceInfo();
        }
        return mSourceInfo;
    }

    /**
     * Sets the selected source info to use for all API interactions with the Drive service
     * 
     * @param sourceInfo could be null if source info parameter is to be excluded from the request.
     */
    public void setSourceInfo(final BasicSourceInfo sourceInfo) {
        // Setting null while a generator is present makes the next getSourceInfo generate new
        // source info. The generator is left in place.
        mSourceInfo = sourceInfo;
    }

    /**
     * Clears out the selected source info so if a generator is set new source info will be generated.
     */
    void clearSourceInfo() {
        // With no generator set, getSourceInfo returns null after this until setSourceInfo is
        // called.
        mSourceInfo = null;
    }

    /**
     * Sets in the {@link SourceInfoGenerator} if one was set as the sourceInfo value.
     * 
     * @param sourceInfoGenerator the SourceInfoGenerator to set where null would indicate the sourceInfo value was
     *            explicitly set
     */
    void setSourceInfoGenerator(final SourceInfoGenerator sourceInfoGenerator) {
        mSourceInfoGenerator = sourceInfoGenerator;
    }
}
