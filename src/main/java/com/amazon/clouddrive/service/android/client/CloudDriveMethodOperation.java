/*
 * Sends one HTTP request with no body to a prepared path and, unless told not to, parses the
 * response body with the given deserializer. retryCall is what the base class's call() loop
 * repeats: it opens a connection with the base timeouts and user agent, sets the method and
 * optional Accept-Language, checks the status, then reads the stream through
 * CloudDriveObjectMapper. Any IOException becomes ActionRequiredException, which is what makes the
 * base class try again. isHeadRequest must be set before call() to take effect.
 */
package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.metrics.MetricListener;
import com.amazon.clouddrive.service.exceptions.ActionRequiredException;
import com.amazon.clouddrive.service.exceptions.CloudDriveException;
import com.amazon.clouddrive.service.model.deserializer.JsonDeserializer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An operation for requests without a body (GET, PUT, DELETE); the response, if a deserializer is
 * given, is read as JSON.
 */
class CloudDriveMethodOperation<Response> extends AbstractCloudDriveOperation<Response> {

    private final String mMethod;
    private final RequestPathGenerator.RequestPath mRequestPath;
    private final JsonDeserializer<Response> mDeserializer;
    private final String mLanguage;
    /**
     * Not final, unlike the other fields, because isHeadRequest sets it after construction; it
     * defaults to false.
     */
    private boolean mHeadRequest;

    CloudDriveMethodOperation(final CloudDriveConfiguration configuration,
            final AuthenticatedURLConnectionFactory connectionFactory, final String method,
            final RequestPathGenerator.RequestPath requestPath, final JsonDeserializer<Response> deserializer,
            final String metricName, final MetricListener metricListener, final Class<?> requestClass) {
        // The shorter constructor passes a null language, so no Accept-Language header is sent.
        this(configuration, connectionFactory, method, requestPath, deserializer, metricName, metricListener,
                requestClass, null);
    }

    CloudDriveMethodOperation(final CloudDriveConfiguration configuration,
            final AuthenticatedURLConnectionFactory connectionFactory, final String method,
            final RequestPathGenerator.RequestPath requestPath, final JsonDeserializer<Response> deserializer,
            final String metricName, final MetricListener metricListener, final Class<?> requestClass,
            final String language) {
        super(configuration, connectionFactory, metricName, metricListener, requestClass);
        mMethod = method;
        mRequestPath = requestPath;
        mDeserializer = deserializer;
        mLanguage = language;
    }

    /**
     * A head request reads no response body.
     */
    void isHeadRequest(final boolean headRequest) {
        mHeadRequest = headRequest;
    }

    @Override
    public final Response retryCall() throws CloudDriveException {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            // A new URL and connection are built on every attempt, so a repeat never reuses a
            // connection that already failed.
            conn = setUpConnection(new URL(mRequestPath.getPath()));
            conn.setRequestMethod(mMethod);
            if (mLanguage != null) {
                conn.addRequestProperty("Accept-Language", mLanguage);
            }
            conn.connect();
            // The status is checked before the body is read; on a status outside 2xx the method
            // throws and the input stream is never opened.
            assertSuccessResponseCode(conn);
            // With no deserializer, or for a head request, the call still succeeds but returns
            // null.
            if (mHeadRequest || mDeserializer == null) {
                return null;
            }
            in = conn.getInputStream();
            return CloudDriveObjectMapper.readStream(in, mDeserializer);
        } catch (final IOException e) {
            // A malformed URL, a timeout and other I/O failures while connecting or reading all
            // end here and are turned into the exception the base class repeats on.
            throw new ActionRequiredException("Failure creating a connection", e);
        } finally {
            // The stream is closed before the disconnect, and both run whether the attempt
            // returned or threw. in stays null when no body was read, and closeQuietly ignores a
            // null.
            closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
