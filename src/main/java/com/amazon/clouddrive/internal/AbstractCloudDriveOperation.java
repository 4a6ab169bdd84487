/*
 * Runs one service call with retries and a metric. call loops over callOnce, which opens an
 * authenticated connection for each attempt and sets timeouts, method and common headers. It then
 * lets the subclass write headers and body in prepare, and either maps a non-2xx status to an
 * exception or hands the connection to readResponse. The static helpers map statuses to exceptions
 * and read JSON bodies for subclasses.
 */
package com.amazon.clouddrive.internal;

import com.amazon.clouddrive.configuration.AccountConfiguration;
import com.amazon.clouddrive.configuration.ClientConfiguration;
import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.exceptions.ConflictError;
import com.amazon.clouddrive.exceptions.NoRetryException;
import com.amazon.clouddrive.exceptions.PreConditionFailure;
import com.amazon.clouddrive.exceptions.ResourceNotFound;
import com.amazon.clouddrive.exceptions.RetryException;
import com.amazon.clouddrive.internal.utils.Closer;
import com.amazon.clouddrive.internal.utils.ThreadUtil;
import com.amazon.clouddrive.metrics.MetricEvent;
import com.amazon.clouddrive.metrics.MetricListener;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * One call to the service over an authenticated connection of the account. A call that fails with
 * a 5xx status is tried again after {@link BackoffWaitTime}, up to the configured count; every call
 * ends with a {@link MetricEvent}.
 */
public abstract class AbstractCloudDriveOperation<R> implements Callable<R> {
    final OperationFactory mOperationFactory;
    final ClientConfiguration mClientConfiguration;
    final AccountConfiguration mAccountConfiguration;
    /** Null for the calls that set up the account's source and endpoints themselves. */
    final SourceInfoGenerator mSourceInfoGenerator;
    /**
     * Supplies the URL that each attempt connects to, and through its string form, the path in
     * failure messages.
     */
    final RequestPathGenerator.RequestPath mRequestPath;
    final String mMethod;
    final String mMetricName;
    final MetricListener mMetricListener;
    /**
     * The wait between attempts is computed from the retry count and this class.
     */
    final Class<?> mRequestClass;

    AbstractCloudDriveOperation(final OperationFactory operationFactory, final ClientConfiguration clientConfiguration,
            final AccountConfiguration accountConfiguration, final SourceInfoGenerator sourceInfoGenerator,
            final RequestPathGenerator.RequestPath requestPath, final String method, final String metricName,
            final MetricListener metricListener, final Class<?> requestClass) {
        mOperationFactory = operationFactory;
        mClientConfiguration = clientConfiguration;
        mAccountConfiguration = accountConfiguration;
        mSourceInfoGenerator = sourceInfoGenerator;
        mRequestPath = requestPath;
        mMethod = method;
        mMetricName = metricName;
        mMetricListener = metricListener;
        mRequestClass = requestClass;
    }

    /**
     * Sets the headers and writes the body, if any.
     */
    abstract void prepare(HttpURLConnection connection) throws IOException;

    /**
     * Reads a successful response.
     */
    abstract R readResponse(HttpURLConnection connection) throws IOException;

    /**
     * @return false when the body can be sent only once
     */
    boolean canRetry() {
        return true;
    }

    /**
     * Elapsed time covers every attempt and every backoff sleep. Take mMaxRetries = 2 and a server
     * that keeps answering 503: attempt 1 fails, then a sleep, retries 1; attempt 2 fails, then a
     * sleep, retries 2; attempt 3 fails and 2 >= 2 rethrows. Three attempts run and the metric
     * reports 2 retries.
     */
    @Override
    public R call() throws CloudDriveException, InterruptedException {
        final long start = System.currentTimeMillis();
        int retries = 0;
        Exception failure = null;
        try {
            while (true) {
                ThreadUtil.checkIfInterrupted();
                try {
                    return callOnce();
                } catch (final RetryException e) {
                    // Only a RetryException gets here. A failed connection or stream comes out of
                    // callOnce as a plain CloudDriveException and ends the call without another
                    // attempt.
                    if (!canRetry() || retries >= mClientConfiguration.mMaxRetries) {
                        throw e;
                    }
                    // An interrupt during the sleep throws InterruptedException out of the loop,
                    // and the outer catch records it as the failure.
                    Thread.sleep(BackoffWaitTime.getNextWaitTime(retries, mRequestClass));
                    retries++;
                }
            }
        } catch (final CloudDriveException | InterruptedException | RuntimeException e) {
            failure = e;
            throw e;
        } finally {
            // The listener is optional. When present, it gets one event per call, on success or
            // failure, since this block runs once.
            if (mMetricListener != null) {
                mMetricListener.onMetricEvent(
                        new MetricEvent(mMetricName, System.currentTimeMillis() - start, retries, failure));
            }
        }
    }

    private R callOnce() throws CloudDriveException, InterruptedException {
        // Runs before every attempt, retries included, and is skipped when no generator was given.
        if (mSourceInfoGenerator != null) {
            mSourceInfoGenerator.createSourceInfo();
        }
        HttpURLConnection connection = null;
        try {
            connection = mAccountConfiguration.mAuthenticatedURLConnectionFactory
                    .createHttpURLConnection(mRequestPath.getUrl());
            connection.setConnectTimeout(mClientConfiguration.mConnectTimeoutMillis);
            connection.setReadTimeout(mClientConfiguration.mReadTimeoutMillis);
            connection.setUseCaches(false);
            if ("PATCH".equals(mMethod)) {
                // HttpURLConnection has no PATCH; the service takes it as an override of POST.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            } else {
                connection.setRequestMethod(mMethod);
            }
            // Set before prepare, so a subclass that sets the same header in prepare replaces
            // these values.
            connection.setRequestProperty("User-Agent", mClientConfiguration.mUserAgent);
            connection.setRequestProperty("Connection", "Keep-Alive");
            prepare(connection);
            // Reading the status completes the request, so prepare must have written the whole
            // body before this point.
            final int status = connection.getResponseCode();
            // Any 2xx status counts as success, 204 included, and goes to readResponse. A status
            // of 199 or 300 goes to exceptionForStatus with the error body.
            if (status < 200 || status >= 300) {
                throw exceptionForStatus(status, readError(connection));
            }
            return readResponse(connection);
        } catch (final IOException e) {
            throw new CloudDriveException(mMethod + " " + mRequestPath + " failed.", e);
        } finally {
            if (connection != null) {
                // Disconnects after every attempt, success included, so readResponse must finish
                // reading before it returns.
                connection.disconnect();
            }
        }
    }

    /**
     * Maps a status other than 2xx to its exception: 404 ResourceNotFound, 409 ConflictError
     * (carrying the "nodeId" that the body names), 412 PreConditionFailure, other 4xx
     * NoRetryException, 5xx RetryException.
     */
    static CloudDriveException exceptionForStatus(final int status, final String body) {
        // For status 404 with body "gone", the message is "Status 404: gone". A null or empty body
        // gives just "Status 404".
        final String message = "Status " + status + (body == null || body.isEmpty() ? "" : ": " + body);
        // Exact codes are tested before the 4xx and 5xx ranges, so 404, 409 and 412 never fall
        // into the generic cases.
        if (status == 404) {
            return new ResourceNotFound(message);
        } else if (status == 409) {
            String nodeId = null;
            if (body != null) {
                try {
                    // The body is parsed only when it starts with an object. readFields then finds
                    // "nodeId" at any depth, so {"info":{"nodeId":"n1"}} gives "n1". A body
                    // without that key gives a null node id.
                    final JsonParser parser = SinglePartPostRequestWriter.JSON_FACTORY.createJsonParser(body);
                    if (parser.nextToken() == JsonToken.START_OBJECT) {
                        nodeId = readFields(parser).get("nodeId");
                    }
                } catch (final IOException e) {
                    // A body that is not JSON names no node.
                }
            }
            return new ConflictError(message, nodeId);
        } else if (status == 412) {
            return new PreConditionFailure(message);
        } else if (status >= 400 && status < 500) {
            return new NoRetryException(message);
        } else if (status >= 500 && status < 600) {
            return new RetryException(message);
        }
        // Statuses outside 400 to 599, such as 302, get a plain CloudDriveException.
        return new CloudDriveException(message);
    }

    private static String readError(final HttpURLConnection connection) {
        // Null when the response has no error body; the caller then builds the message from the
        // status alone.
        final InputStream in = connection.getErrorStream();
        if (in == null) {
            return null;
        }
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (final IOException e) {
            return null;
        } finally {
            Closer.closeQuietly(in);
        }
    }

    /**
     * Reads a JSON response with the deserializer; an empty body gives null.
     */
    static <T> T readJson(final HttpURLConnection connection, final JsonDeserializer<T> deserializer)
            throws IOException {
        // With no deserializer, the body is never read and the result is null.
        if (deserializer == null) {
            return null;
        }
        final InputStream in = connection.getInputStream();
        try {
            final JsonParser parser = SinglePartPostRequestWriter.JSON_FACTORY.createJsonParser(in);
            // Advancing to the first token leaves the deserializer on it, as AbstractDeserializer
            // expects START_OBJECT or VALUE_NULL there. No token at all means an empty body.
            return parser.nextToken() == null ? null : deserializer.deserialize(parser);
        } finally {
            Closer.closeQuietly(in);
        }
    }

    /**
     * Reads the object the parser stands on, keeping each scalar field by its name at any depth.
     */
    static Map<String, String> readFields(final JsonParser parser) throws IOException {
        // Expects the parser on START_OBJECT. depth counts open objects and arrays, and the loop
        // stops when depth returns to 0, so content after that object is left unread.
        final Map<String, String> fields = new HashMap<String, String>();
        int depth = 0;
        JsonToken token = parser.getCurrentToken();
        while (token != null) {
            if (token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY) {
                depth++;
            } else if (token == JsonToken.END_OBJECT || token == JsonToken.END_ARRAY) {
                if (--depth == 0) {
                    break;
                }
            } else if (token != JsonToken.FIELD_NAME && parser.getCurrentName() != null
                    && token != JsonToken.VALUE_NULL) {
                // Values are kept as text, and later names overwrite earlier ones:
                // {"code":409,"x":{"code":"c"}} gives code = "c". JSON nulls and values with no
                // current name are left out.
                fields.put(parser.getCurrentName(), parser.getText());
            }
            token = parser.nextToken();
        }
        return fields;
    }
}
