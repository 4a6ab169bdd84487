/*
 * An upload call built like any body operation, except that it reports itself as not retryable.
 */
package com.amazon.clouddrive.internal;

import com.amazon.clouddrive.configuration.AccountConfiguration;
import com.amazon.clouddrive.configuration.ClientConfiguration;
import com.amazon.clouddrive.metrics.MetricListener;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;

/**
 * A call that sends file bytes. The stream is read once, so a failed upload is not retried here.
 */
public class UploadFileOperation<R> extends CloudDriveBodyOperation<R> {

    public UploadFileOperation(final OperationFactory operationFactory,
            final ClientConfiguration clientConfiguration, final AccountConfiguration accountConfiguration,
            final SourceInfoGenerator sourceInfoGenerator, final PostRequestWriter requestWriter,
            final JsonDeserializer<R> deserializer, final RequestPathGenerator.RequestPath requestPath,
            final String metricName, final MetricListener metricListener, final Class<?> requestClass,
            final String httpMethod) {
        // The HTTP method arrives as this constructor's last argument but goes to the base
        // constructor before the metric name. Callers of this class therefore use a different
        // argument order from CloudDriveBodyOperation.
        super(operationFactory, clientConfiguration, accountConfiguration, sourceInfoGenerator, requestWriter,
                deserializer, requestPath, httpMethod, metricName, metricListener, requestClass);
    }

    @Override
    boolean canRetry() {
        // Returns false whatever the failure; the retry logic that reads this value lives in the
        // base class.
        return false;
    }
}
