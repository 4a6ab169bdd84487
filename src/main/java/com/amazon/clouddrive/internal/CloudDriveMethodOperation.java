/*
 * Runs a request without a body, whose only setup is an optional writer of extra request
 * properties, then reads the JSON reply into R. The shorter constructor delegates to the full one
 * with a null property writer, which prepare treats as nothing to add. Both constructors hand the
 * shared settings to the base class unchanged.
 */
package com.amazon.clouddrive.internal;

import com.amazon.clouddrive.configuration.AccountConfiguration;
import com.amazon.clouddrive.configuration.ClientConfiguration;
import com.amazon.clouddrive.metrics.MetricListener;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * A call without a body (GET, DELETE) that reads a JSON answer.
 */
public class CloudDriveMethodOperation<R> extends AbstractCloudDriveOperation<R> {
    /**
     * Null when the operation is built through the shorter constructor; prepare checks for that
     * before writing.
     */
    private final RequestPropertyWriterImpl mPropertyWriter;
    private final JsonDeserializer<R> mDeserializer;

    public CloudDriveMethodOperation(final OperationFactory operationFactory,
            final ClientConfiguration clientConfiguration, final AccountConfiguration accountConfiguration,
            final SourceInfoGenerator sourceInfoGenerator, final String httpMethod,
            final RequestPathGenerator.RequestPath requestPath, final RequestPropertyWriterImpl propertyWriter,
            final JsonDeserializer<R> deserializer, final String metricName, final MetricListener metricListener,
            final Class<?> requestClass) {
        super(operationFactory, clientConfiguration, accountConfiguration, sourceInfoGenerator, requestPath,
                httpMethod, metricName, metricListener, requestClass);
        mPropertyWriter = propertyWriter;
        mDeserializer = deserializer;
    }

    /**
     * Used for requests that need no extra properties, such as the plain GETs that
     * OperationFactory.newGetOperation builds.
     */
    public CloudDriveMethodOperation(final OperationFactory operationFactory,
            final ClientConfiguration clientConfiguration, final AccountConfiguration accountConfiguration,
            final SourceInfoGenerator sourceInfoGenerator, final String httpMethod,
            final RequestPathGenerator.RequestPath requestPath, final JsonDeserializer<R> deserializer,
            final String metricName, final MetricListener metricListener, final Class<?> requestClass) {
        this(operationFactory, clientConfiguration, accountConfiguration, sourceInfoGenerator, httpMethod,
                requestPath, null, deserializer, metricName, metricListener, requestClass);
    }

    @Override
    void prepare(final HttpURLConnection connection) {
        // With no writer nothing is added, and the request goes out without extra properties.
        if (mPropertyWriter != null) {
            mPropertyWriter.writeTo(connection);
        }
    }

    @Override
    R readResponse(final HttpURLConnection connection) throws IOException {
        return readJson(connection, mDeserializer);
    }
}
