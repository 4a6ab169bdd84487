/*
 * Sends one POST request, or a PATCH through an override header or setMethod, to a prebuilt URL.
 * retryCall configures the connection, lets a PostRequestWriter supply both the Content-Type and
 * the body, checks the status code, and parses the JSON reply when a deserializer is set. The same
 * operation therefore serves plain JSON bodies and multipart uploads. The connection is
 * disconnected in a finally block whether the call succeeds or fails.
 */
package com.amazon.clouddrive.service.android.client;

import com.amazon.clouddrive.metrics.MetricListener;
import com.amazon.clouddrive.service.exceptions.ActionRequiredException;
import com.amazon.clouddrive.service.exceptions.CloudDriveException;
import com.amazon.clouddrive.service.exceptions.NoRetryException;
import com.amazon.clouddrive.service.model.deserializer.JsonDeserializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.annotation.Nonnull;

/**
 * An operation for POST and PATCH requests.
 * 
 * This class takes in an interface for performing the entity writing logic.
 * 
 */
class CloudDrivePostOperation<Response> extends AbstractCloudDriveOperation<Response> {

	/**
	 * Read on every retryCall, so a setMethod call before execution changes the verb.
	 */
	private String							mMethod				= "POST";
	/**
	 * May be null, in which case retryCall skips the reply body and returns null.
	 */
	private JsonDeserializer<Response>		mDeserializer;
	private RequestPathGenerator.RequestPath	mRequestPath;
	private final PostRequestWriter			mRequestWriter;
	/**
	 * When true, the request still goes out with mMethod but carries an X-HTTP-Method-Override:
	 * PATCH header.
	 */
	private final boolean					mOverrideAsPatch;

	CloudDrivePostOperation(@Nonnull CloudDriveConfiguration configuration,
			@Nonnull AuthenticatedURLConnectionFactory connectionFactory, @Nonnull PostRequestWriter requestWriter,
			JsonDeserializer<Response> deserializer, @Nonnull RequestPathGenerator.RequestPath requestPath,
			boolean overrideAsPatch, @Nonnull String metricIdentifer, MetricListener metricListener,
			@Nonnull Class<?> requestClass) {
		super(configuration, connectionFactory, metricIdentifer, metricListener, requestClass);
		mRequestWriter = requestWriter;
		mDeserializer = deserializer;
		mOverrideAsPatch = overrideAsPatch;
		mRequestPath = requestPath;
	}

	CloudDrivePostOperation(@Nonnull CloudDriveConfiguration configuration,
			@Nonnull AuthenticatedURLConnectionFactory connectionFactory, @Nonnull PostRequestWriter requestWriter,
			JsonDeserializer<Response> deserializer, @Nonnull RequestPathGenerator.RequestPath requestPath,
			@Nonnull String metricIdentifer, MetricListener metricListener, @Nonnull Class<?> requestClass) {
		// Defaults to no PATCH override.
		this(configuration, connectionFactory, requestWriter, deserializer, requestPath, false, metricIdentifer,
				metricListener, requestClass);
	}

	@Override
	public final Response retryCall() throws CloudDriveException {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			URL url = new URL(mRequestPath.getPath());
			conn = setUpConnection(url);
			conn.setRequestMethod(mMethod);
			conn.addRequestProperty("Connection", "Keep-Alive");
			conn.addRequestProperty("Content-Type", mRequestWriter.getContentType());
			if (mOverrideAsPatch) {
				conn.addRequestProperty("X-HTTP-Method-Override", "PATCH");
			}
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			// The body must be written before the response code is read; connect() after this has
			// no further effect if getOutputStream already connected.
			addPostInput(conn);
			conn.connect();
			assertSuccessResponseCode(conn);

			if (mDeserializer != null) {
				in = conn.getInputStream();
				return CloudDriveObjectMapper.readStream(in, mDeserializer);
			}

			// no entity to serialize back
			return null;
		} catch (IOException e) {
			// Failures building the URL, connecting or opening the reply stream become
			// ActionRequiredException, while body-writing failures surface earlier from
			// addPostInput as NoRetryException.
			throw new ActionRequiredException("Failure creating a connection", e);
		} finally {
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	final void addPostInput(HttpURLConnection conn) throws CloudDriveException {
		OutputStream out = null;
		try {
			mRequestWriter.writeToConnection(conn);
			out = conn.getOutputStream();
			// Fetching the output stream after the writer has run lets this method flush and close
			// it, which completes the request body.
			out.flush();
		} catch (IOException e) {
			throw new NoRetryException("Failed to write request to connection.");
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Takes effect only if called before retryCall runs.
	 */
	public void setMethod(String method) {
		mMethod = method;
	}

}
