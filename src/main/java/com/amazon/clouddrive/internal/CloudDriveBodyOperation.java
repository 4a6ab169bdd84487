/*
 * Sends a request body through a PostRequestWriter and turns the JSON reply into R with the given
 * deserializer. The writer supplies both the Content-Type header and the body bytes. prepare
 * streams them onto the connection, and readResponse then reads the reply back through the base
 * class's readJson.
 */
package com.amazon.clouddrive.internal;

import com.amazon.clouddrive.configuration.AccountConfiguration;
import com.amazon.clouddrive.configuration.ClientConfiguration;
import com.amazon.clouddrive.metrics.MetricListener;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * A call that sends a body (POST, PUT or PATCH) and reads a JSON answer; with no deserializer the
 * answer is ignored and call() gives null.
 */
public class CloudDriveBodyOperation<R> extends AbstractCloudDriveOperation<R> {
    /**
     * Produces the body and its Content-Type; prepare asks it for both.
     */
    private final PostRequestWriter mRequestWriter;
    private final JsonDeserializer<R> mDeserializer;

    public CloudDriveBodyOperation(final OperationFactory operationFactory,
            final ClientConfiguration clientConfiguration, final AccountConfiguration accountConfiguration,
            final SourceInfoGenerator sourceInfoGenerator, final PostRequestWriter requestWriter,
            final JsonDeserializer<R> deserializer, final RequestPathGenerator.RequestPath requestPath,
            final String httpMethod, final String metricName, final MetricListener metricListener,
            final Class<?> requestClass) {
        super(operationFactory, clientConfiguration, accountConfiguration, sourceInfoGenerator, requestPath,
                httpMethod, metricName, metricListener, requestClass);
        mRequestWriter = requestWriter;
        mDeserializer = deserializer;
    }

    @Override
    void prepare(final HttpURLConnection connection) throws IOException {
        // Output must be enabled and the Content-Type set before the writer opens the output
        // stream, because request headers can no longer be changed once the body has started.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", mRequestWriter.getContentType());
        mRequestWriter.writeToConnection(connection);
    }

    @Override
    R readResponse(final HttpURLConnection connection) throws IOException {
        return readJson(connection, mDeserializer);
    }
}
