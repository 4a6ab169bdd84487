package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.metrics.MetricListener;
import com.amazon.clouddrive.service.exceptions.ActionRequiredException;
import com.amazon.clouddrive.service.exceptions.CloudDriveException;
import com.amazon.clouddrive.service.model.InputStreamResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.annotation.Nonnull;

/**
 * Class to handle retry logic for CloudDrive operations. See {@link AbstractCloudDriveOperation} for details.
 */
class CloudDriveInputStreamGetOperation extends AbstractCloudDriveOperation<InputStreamResponse> {

    /**
     * Its path is used directly as the complete URL to fetch.
     */
    private final RequestPathGenerator.RequestPath mRequestPath;

    /**
     * Create an instance of the Cloud Drive operation, where instantiation sets up the needed elements to perform the
     * retryCall, retryAuthCall and retryConflict operations which are executed through the execute call.
     * 
     * @param configuration CloudDriveConfiguration Cloud Drive service configuration
     * @param connectionFactory AuthenticatedURLConnectionFactory which holds authentication information and creates the
     *            connection
     * @param requestPath RequestPath the request path to retrieve the input stream for
     * @param metricName String the operation identifier for metrics within the system
     * @param metricListener MetricListener the listener to register for recording metrics, may be null
     * @param returnClass Class the class the response of the class should be deserialized into
     */
    CloudDriveInputStreamGetOperation(final @Nonnull CloudDriveConfiguration configuration, final @Nonnull AuthenticatedURLConnectionFactory connectionFactory,
            final @Nonnull RequestPathGenerator.RequestPath requestPath, final @Nonnull String metricName, final MetricListener metricListener, 
            final @Nonnull Class<?> returnClass) {
        super(configuration, connectionFactory, metricName, metricListener, returnClass);
        mRequestPath = requestPath;
    }

    @Override
    public final InputStreamResponse retryCall() throws CloudDriveException {
        // Declared outside the try so each catch below can disconnect whatever was opened.
        HttpURLConnection connection = null;
        try {
            /*
             * If we have a successful response code, we will return an InputStream representing the content of the
             * data.
             */
            connection = setUpConnection(new URL(mRequestPath.getPath()));
            connection.connect();
            // If this throws, the CloudDriveException catch below disconnects before rethrowing.
            assertSuccessResponseCode(connection);

            // -1 means the length is unknown, either because the header is absent or because it is
            // not a number.
            long contentLength = -1;
            final String contentLengthString = connection.getHeaderField("Content-Length");
            if (contentLengthString != null) {
                try {
                    contentLength = Long.parseLong(contentLengthString);
                } catch (final NumberFormatException e) {
                    // The header value is invalid. Ignore it.
                    Log.w("Exception thrown while parsing the \"Content-Length\" header.", e);
                }
            }
            // On success the open connection is not disconnected here. It passes with its stream
            // to the returned response, and only the failure paths below disconnect.
            return new InputStreamResponse(new ConnectionInputStream(connection, connection.getInputStream()),
                    contentLength);
        } catch (final CloudDriveException e) {
            // No response so close here
            if (connection != null) {
                connection.disconnect();
            }
            throw e;
        } catch (final IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            // Every IOException, including a MalformedURLException from a bad path, is wrapped
            // with its cause.
            throw new ActionRequiredException("Failure in creating a connection", e);
        } catch (final RuntimeException e) {
            if (connection != null) {
                connection.disconnect();
            }
            // Runtime exceptions are rethrown unchanged, after the connection is released.
            throw e;
        }
    }
}
