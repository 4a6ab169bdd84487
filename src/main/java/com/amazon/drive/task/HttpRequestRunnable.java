package com.amazon.drive.task;

import android.util.Log;

import com.amazon.drive.model.HttpResponse;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Encapsulates a packet and the necessary HTTP connection to send that packet
 * <p>
 * When this object is run, it sends its packet over its {@link HttpURLConnection}. {@link #handleResponse} is then
 * called to process the response to the connection and optional related resources and processes.
 */
public abstract class HttpRequestRunnable implements Runnable {
  private static final String TAG = HttpRequestRunnable.class.toString();

  private final byte[] mPayload;

  /**
   * Creates an HttpRequestRunnable that will contain the payload to be sent in the future
   *
   * @param payload The payload that will be sent to the server when this Runnable is run
   */
  public HttpRequestRunnable(final byte[] payload) {
    mPayload = payload;
  }

  @Override
  public void run() {
    // The payload length is passed so the subclass can size the request before returning the
    // connection.
    HttpURLConnection httpUrlConnection = getOpenHttpUrlConnection(mPayload.length);
    // With no connection nothing is sent, and handleResponse is not called.
    if (httpUrlConnection == null) {
      Log.w(TAG, "run: httpUrlConnect is null");
    } else {
      HttpResponse httpResponse = null;
      try (final DataOutputStream requestDataStream = new DataOutputStream(
          httpUrlConnection.getOutputStream())) {
        requestDataStream.write(mPayload);

        // Reading the response code completes the request and blocks until the server replies.
        final int responseCode = httpUrlConnection.getResponseCode();
        final String responseMessage = httpUrlConnection.getResponseMessage();
        httpResponse = new HttpResponse(responseCode, responseMessage);

        requestDataStream.flush();
      } catch (final IOException e) {
        Log.e(TAG, "run: Failed to write and close HTTP request stream", e);
      }
      // This runs once per run that obtained a connection, whether the exchange succeeded or
      // failed.
      handleResponse(httpResponse);
    }
  }

  /**
   * Returns an HttpUrlConnection open and ready to accept a request
   *
   * @param payloadSize The size of the payload to be sent in this request
   * @return An {@link HttpURLConnection} ready to accept this packets payload
   */
  public abstract HttpURLConnection getOpenHttpUrlConnection(final long payloadSize);

  /**
   * Handle a response from a packet being sent
   * <p>
   * This method can be overridden to log, update databases, close files, or do any other necessary
   * post-processing for the data submission.
   *
   * @param response the response to the packet
   */
  public void handleResponse(final HttpResponse response) {
    // A null response means no reply was obtained, for example after a write failure.
    if (response == null) {
      Log.e(TAG, "handleResponse: null");
    } else {
      final String responseString = String.format("handleResponse: %d - %s", response.mCode,
          response.mMessage);
      // isSuccess only selects the log level here.
      if (response.isSuccess()) {
        Log.i(TAG, responseString);
      } else {
        Log.e(TAG, responseString);
      }
    }
  }
}
