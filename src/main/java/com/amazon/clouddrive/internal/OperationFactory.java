/*
 * Holds the configuration, the metric listener and the two generators that all operations of one
 * client share, and builds GET operations from a path, a deserializer and a metric name.
 * newGetNodeOperation checks the request, builds the node path with the version parameter and
 * hands it to newGetOperation. Subclasses use newGetOperation for their own GETs too.
 */
package com.amazon.clouddrive.internal;

import com.amazon.clouddrive.configuration.AccountConfiguration;
import com.amazon.clouddrive.configuration.ClientConfiguration;
import com.amazon.clouddrive.exceptions.NoRetryException;
import com.amazon.clouddrive.metrics.MetricListener;
import com.amazon.clouddrive.model.GetNodeRequest;
import com.amazon.clouddrive.model.deserializer.JsonDeserializer;

/**
 * Builds the operations of one client, all sharing its configuration, paths and source.
 */
public class OperationFactory {
    public final ClientConfiguration mClientConfiguration;
    public final AccountConfiguration mAccountConfiguration;
    public final MetricListener mMetricListener;
    public final RequestPathGenerator mRequestPathGenerator;
    public final SourceInfoGenerator mSourceInfoGenerator;

    public OperationFactory(final AccountConfiguration accountConfiguration,
            final ClientConfiguration clientConfiguration) {
        mAccountConfiguration = accountConfiguration;
        mClientConfiguration = clientConfiguration;
        // The metric listener is read from the client configuration, so that configuration must
        // not be null.
        mMetricListener = clientConfiguration.mMetricListener;
        // The generators receive this factory after the configuration fields are assigned, so
        // those fields are already set if either generator reads them while being built.
        mRequestPathGenerator = new RequestPathGenerator(this);
        mSourceInfoGenerator = new SourceInfoGenerator(this);
    }

    /**
     * Asks for the second version of the node resources.
     */
    public static void appendResourceVersion(final RequestPathGenerator.RequestPath path) {
        path.addParameter("resourceVersion", "V2");
    }

    /**
     * GET {meta}nodes/{id}?resourceVersion=V2[&tempLink=true]
     */
    public <R> CloudDriveMethodOperation<R> newGetNodeOperation(final GetNodeRequest request,
            final JsonDeserializer<R> deserializer) throws NoRetryException {
        RequestAssertUtils.assertNotNull(request, "The request cannot be null.");
        // The request and its id are checked before the path is built, because the id is placed
        // straight into the path.
        RequestAssertUtils.assertNotNullOrEmpty(request.id, "A node id must be provided.");
        final RequestPathGenerator.RequestPath path = mRequestPathGenerator.createMetaDataEndpointRequestPath(
                "nodes/" + request.id);
        appendResourceVersion(path);
        path.addParameter("tempLink", request.tempLink);
        return newGetOperation(path, deserializer, "getNode", request.getClass());
    }

    <R> CloudDriveMethodOperation<R> newGetOperation(final RequestPathGenerator.RequestPath path,
            final JsonDeserializer<R> deserializer, final String metricName, final Class<?> requestClass) {
        // Package-private, so only this package, including ExtendedOperationFactory, can build
        // GETs through it.
        return new CloudDriveMethodOperation<R>(this, mClientConfiguration, mAccountConfiguration,
                mSourceInfoGenerator, "GET", path, deserializer, metricName, mMetricListener, requestClass);
    }
}
