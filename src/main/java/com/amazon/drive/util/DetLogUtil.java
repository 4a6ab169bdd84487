/*
 * Uploads a dump of the device log to a remote endpoint on a background thread and counts the
 * outcome as a metric. uploadLogsAsync reads the log on the caller's thread, frames it as the POST
 * body and hands an HttpRequestRunnable to a one-thread executor. The runnable's two overrides
 * supply the configured connection and then record success or failure once the response arrives.
 * Errors while building the URL or reading the log are only logged, so the caller gets no signal.
 */
package com.amazon.drive.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.model.HttpResponse;
import com.amazon.drive.task.HttpRequestRunnable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DetLogUtil {
    static final String TAG = DetLogUtil.class.toString();
    static final String DET_UPLOAD_URL = "https://logs.example/DeviceEventProxy/DETLogServlet";
    private static final String METRIC_SOURCE = DetLogUtil.class.getSimpleName();

    private DetLogUtil() {
    }

    public static void uploadLogsAsync(final String dtsSessionId, final String fileName) {
        try {
            // fileName is appended to the query as given, with no encoding; a name that makes the
            // URL invalid ends in the MalformedURLException branch.
            final URL url = new URL(DET_UPLOAD_URL + "?key=" + fileName);

            // Wrap the logs with an MFBS header unless there are no logs
            final String logs = LogcatUtil.copyLogs();
            // With empty logs the payload is "" and the body sent is zero bytes. Content-Length is
            // the logs' UTF-8 byte count, e.g. 120 bytes give "Content-Length: 120".
            final Charset utf8 = Charset.forName("UTF-8");
            final String payload = logs.length() == 0 ? ""
                    : "MFBS/1.0 1\nContent-Encoding: text\nContent-Type: text/plain; charset=utf-8\nContent-Length: "
                    + logs.getBytes(utf8).length + "\n\n" + logs;

            final ExecutorService es = Executors.newSingleThreadExecutor();
            final HttpRequestRunnable runnable =
                    new HttpRequestRunnable(payload.getBytes(utf8)) {
                        @Override
                        public final HttpURLConnection getOpenHttpUrlConnection(final long contentLength) {
                            HttpURLConnection connection = null;
                            try {
                                Context context = ApplicationScope.mContext;

                                connection = (HttpURLConnection) url.openConnection();
                                connection.setConnectTimeout(15000);
                                connection.setReadTimeout(10000);
                                connection.setUseCaches(false);
                                connection.setDoOutput(true);
                                connection.setRequestMethod("POST");
                                // Fixed-length streaming is set only on KitKat or later and only
                                // for a non-empty body; otherwise the connection uses its default
                                // request body handling.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT &&
                                        contentLength != 0) {
                                    connection.setFixedLengthStreamingMode(contentLength);
                                }
                                connection.setRequestProperty("Content-Type", "Application/Raw");
                                connection.setRequestProperty("X-DeviceType", "YOUR_DEVICE_TYPE_ID");
                                connection.setRequestProperty("X-Content-Type", "BinaryFile");
                                // The anonymous tag is the per-install UUID from DeviceUtil, which
                                // is created and stored on its first use.
                                connection.setRequestProperty("X-Anonymous-Tag", DeviceUtil.getDeviceUUID(context));
                                connection.setRequestProperty("X-DeviceFirmwareVersion", Build.VERSION.RELEASE);
                                if (dtsSessionId != null) {
                                    connection.setRequestProperty("X-Upload-Tag", dtsSessionId);
                                }
                            } catch (IOException ioe) {
                                Log.e(TAG, "getOpenHttpUrlConnection: ", ioe);
                                // On an I/O error the method returns null instead of a partly
                                // configured connection.
                                connection = null;
                            }
                            return connection;
                        }

                        @Override
                        public final void handleResponse(final HttpResponse response) {
                            // The superclass handling runs first, then one count is recorded for
                            // each response, either success or failure.
                            super.handleResponse(response);
                            MetricsReporter metricsReporter =
                                    MetricsReporter.getInstance(ApplicationScope.mContext);
                            if (response.isSuccess()) {
                                metricsReporter.recordCount(METRIC_SOURCE,
                                        Metric.DET_LOG_UPLOAD_SUCCESS,
                                        1L);
                            } else {
                                metricsReporter.recordCount(METRIC_SOURCE,
                                        Metric.DET_LOG_UPLOAD_FAILED,
                                        1L);
                            }
                        }
                    };

            es.submit(runnable);
            // shutdown after submit lets the already submitted upload run to completion and lets
            // the thread end afterwards, so each call creates and retires its own thread.
            es.shutdown();
        } catch (MalformedURLException e) {
            Log.e(TAG, "uploadLogsAsync: Invalid url: " + DET_UPLOAD_URL, e);
        } catch (IOException e) {
            // This branch is reached when reading the log fails, since copyLogs can throw
            // IOException; nothing is submitted in that case.
            Log.e(TAG, "uploadLogsAsync: Failed to upload log file (" + fileName + ")", e);
        }
    }
}
