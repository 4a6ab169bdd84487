/*
 * Base for one service request. call() optionally sleeps the configured delay, then invokes the
 * subclass's retryCall() in a loop and repeats it while ActionRequiredException is thrown, up to
 * getMaxNetworkRetries extra attempts. When it returns a response or catches a
 * CloudDriveException, it reports one MetricEvent with the elapsed time, the retry count and any
 * failure. Subclasses use setUpConnection, assertSuccessResponseCode and closeQuietly inside
 * retryCall to open a configured connection, turn bad statuses into exceptions and release
 * streams.
 */
package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.metrics.MetricEvent;
import com.amazon.clouddrive.metrics.MetricListener;
import com.amazon.clouddrive.service.exceptions.ActionRequiredException;
import com.amazon.clouddrive.service.exceptions.CloudDriveException;
import com.amazon.clouddrive.service.exceptions.NoRetryException;

import java.io.Closeable;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one request: waits the configured delay, then sends it with retryCall, sending it again
 * after a connection failure up to the configured number of retries, and tells the metric
 * listener how it went.
 */
abstract class AbstractCloudDriveOperation<Response> implements CloudDriveOperation<Response> {

    private final CloudDriveConfiguration mConfiguration;
    private final AuthenticatedURLConnectionFactory mConnectionFactory;
    private final String mMetricName;
    private final MetricListener mMetricListener;

    AbstractCloudDriveOperation(final CloudDriveConfiguration configuration,
            final AuthenticatedURLConnectionFactory connectionFactory, final String metricName,
            final MetricListener metricListener, final Class<?> requestClass) {
        mConfiguration = configuration;
        mConnectionFactory = connectionFactory;
        mMetricName = metricName;
        mMetricListener = metricListener;
    }

    public abstract Response retryCall() throws CloudDriveException;

    @Override
    public Response call() throws CloudDriveException {
        final long start = System.currentTimeMillis();
        // retries counts repeats after the first attempt, so it is 0 when the first try succeeds,
        // and it goes into the metric as is.
        int retries = 0;
        try {
            final long delay = mConfiguration.getOperationDelay();
            // The delay is applied once, before the first attempt. Repeats run back to back with
            // no wait.
            if (delay > 0) {
                Thread.sleep(delay);
            }
            while (true) {
                try {
                    final Response response = retryCall();
                    report(start, retries, null);
                    return response;
                } catch (final ActionRequiredException e) {
                    // With a maximum of 2, retryCall runs at most three times: failures seen at
                    // retries 0 and 1 loop again, and the third failure, seen with retries at 2,
                    // is rethrown. A maximum of 0 or below means one attempt only.
                    if (retries >= mConfiguration.getMaxNetworkRetries()) {
                        throw e;
                    }
                    retries++;
                }
            }
        } catch (final InterruptedException e) {
            // Restores the interrupt flag that the interrupted sleep cleared, so code further up
            // can still see it. The interruption is then wrapped in the method's declared
            // exception type.
            Thread.currentThread().interrupt();
            final CloudDriveException failure = new CloudDriveException("Interrupted", e);
            report(start, retries, failure);
            throw failure;
        } catch (final CloudDriveException e) {
            // Other service failures are reported with the retry count reached and passed on
            // unchanged.
            report(start, retries, e);
            throw e;
        }
    }

    private void report(final long start, final int retries, final Exception exception) {
        // A null listener turns metrics off. The duration is measured from the start of call(), so
        // it includes the delay and every attempt.
        if (mMetricListener != null) {
            mMetricListener.onMetricEvent(new MetricEvent(mMetricName,
                    System.currentTimeMillis() - start, retries, exception));
        }
    }

    /**
     * Each connection gets the configured connect and read timeouts and the user agent before use.
     * Callers set the method and connect afterwards, because HttpURLConnection accepts request
     * properties only before connecting.
     */
    final HttpURLConnection setUpConnection(final URL url) throws IOException {
        final HttpURLConnection connection = mConnectionFactory.createHttpURLConnection(url);
        connection.setConnectTimeout(mConfiguration.getConnectionTimeOutMS());
        connection.setReadTimeout(mConfiguration.getReadTimeOutMS());
        connection.setRequestProperty("User-Agent", mConfiguration.getUserAgent());
        return connection;
    }

    /**
     * A 4xx status throws NoRetryException, any other status outside 2xx CloudDriveException.
     */
    final void assertSuccessResponseCode(final HttpURLConnection connection)
            throws CloudDriveException, IOException {
        final int code = connection.getResponseCode();
        // Any 2xx status passes, for example 204. A 404 gives NoRetryException, while a 301 or 500
        // gives CloudDriveException, with a message such as "404 Not Found" built from the code
        // and the reason phrase.
        if (code >= 200 && code < 300) {
            return;
        }
        final String message = code + " " + connection.getResponseMessage();
        if (code >= 400 && code < 500) {
            throw new NoRetryException(message);
        }
        throw new CloudDriveException(message);
    }

    /**
     * Close errors are dropped so they cannot replace the result or the exception of the request
     * being finished.
     */
    final void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final IOException e) {
                // nothing to do
            }
        }
    }
}
