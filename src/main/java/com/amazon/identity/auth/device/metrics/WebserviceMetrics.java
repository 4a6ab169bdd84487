/*
 * Counts webservice network failures through one shared metric recorder, built from the static
 * appContext on first use. Until appContext is assigned the recorder stays null, and reports are
 * dropped without error.
 */
package com.amazon.identity.auth.device.metrics;

import android.content.Context;

import com.amazon.identity.platform.metric.MetricRecorder;
import com.amazon.identity.platform.metric.MetricRecorderFactory;
import com.amazon.identity.platform.metric.MetricUtils;

public final class WebserviceMetrics
{
	public static Context appContext;
	public static MetricRecorder reporter;

	public static void reportNetworkFailure(final String s) {
		// This runs before recording, so a context assigned after earlier failures still yields a
		// recorder for the next one.
		ensureReporter();
		recordWebserviceCall("NetworkFailure", MetricUtils.toTagArray(s));
	}

	// Lazily creates the recorder once a context has been supplied.
	public static synchronized void ensureReporter() {
		if (WebserviceMetrics.appContext != null && WebserviceMetrics.reporter == null) {
			WebserviceMetrics.reporter = MetricRecorderFactory.getRecorder(WebserviceMetrics.appContext);
		}
	}

	public static void recordWebserviceCall(final String s, final String... array) {
		if (WebserviceMetrics.reporter != null) {
			WebserviceMetrics.reporter.recordCounts("GenericMetrics_WebserviceCall", s, array);
		}
	}
}
