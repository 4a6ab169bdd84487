package com.amazon.drive.util.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricTimer;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.model.HttpResponse;
import com.amazon.drive.ui.NoNetworkDialogFragment;
import com.amazon.drive.ui.webviewclient.ListenableMAPWebViewClient;
import com.amazon.drive.util.Optional;

import java.util.concurrent.TimeUnit;

/**
 * Utility class related to displaying the MAP Help and Feedback WebView. Contains static methods to
 * allow users to send feedback or view help pages using the MAP WebView.
 */
public final class HelpAndFeedbackWebViewUtil {
    /** Un-instantiable util class. */
    private HelpAndFeedbackWebViewUtil() {
    }

    /**
     * Checks if the help pages should be shown in the MAP WebView.
     *
     * @param marketplace The marketplace id of the current user.
     * @return True if the passed in marketplace is the US marketplace.
     */
    public static boolean shouldUseCantileverHelp(String marketplace) {
        // A null marketplace returns false rather than throwing.
        return marketplace != null && marketplace.equals("ATVPDKIKX0DER");
    }

    /**
     * @return True if a marketplace is passed in.
     */
    static boolean shouldUseCantileverFeedback(String marketplace) {
        return marketplace != null;
    }

    static final String TAG = HelpAndFeedbackWebViewUtil.class.toString();
    /**
     * Uses HelpAndFeedbackUtil's name, so these metrics share that class's source tag.
     */
    static final String METRICS_TAG = HelpAndFeedbackUtil.class.getSimpleName();

    /**
     * The intents that open the activities showing the MAP WebView.
     */
    public static final Intent HELP_AND_FEEDBACK_INTENT = new Intent("com.amazon.drive.VIEW_HELP_AND_FEEDBACK");
    /**
     * Static instances, so the same Intent objects are reused on every launch.
     */
    public static final Intent SEND_FEEDBACK_INTENT = new Intent("com.amazon.drive.VIEW_SEND_FEEDBACK");

    /**
     * Registers the listeners of the help and feedback WebViewClient. The page load time is
     * recorded and a metric is counted for each page load failure.
     * @param loadTime The pre-created loadTime metric for a particular webpage.
     * @param spinner used to display a spinner while the page is loading.
     */
    public static void createAndRegisterListeners(final Activity activity,
                                                  final ListenableMAPWebViewClient listenableMAPWebViewClient,
                                                  final Metric loadTime, final ProgressBar spinner) {
        // The timer starts at registration, so the recorded time covers everything up to the first
        // finished page.
        final MetricTimer timer = new MetricTimer();
        timer.mMetric = loadTime;
        timer.startTimer(SystemClock.elapsedRealtime());
        // Hide spinner when page finished loading
        listenableMAPWebViewClient.registerOnPageFinishedListener(new ListenableMAPWebViewClient.OnPageFinishedListener() {
            @Override
            public void onPageFinished() {
                // Only the first finished page is timed, because the listener clears itself below;
                // later loads in the same client are not measured.
                MetricsReporter.getInstance(ApplicationScope.mContext).recordTiming(
                        METRICS_TAG,
                        timer.mMetric,
                        timer.getElapsedTime(),
                        TimeUnit.MILLISECONDS
                );
                // The spinner is optional; null is skipped.
                if (spinner != null) spinner.setVisibility(View.GONE);
                // Unregister this listener once the page has loaded
                listenableMAPWebViewClient.mOnPageFinishedListener = Optional.absent();
            }
        });
        // Finish activity if loading page fails.
        listenableMAPWebViewClient.mOnPageErrorListener = Optional.<ListenableMAPWebViewClient.OnPageErrorListener> fromNullable(
                new ListenableMAPWebViewClient.OnPageErrorListener() {
                    @Override
                    public boolean onPageError(WebView view, final int errorCode,
                                               final String description, final String failingUrl) {
                        Metric httpErrorMetric;
                        final MetricsReporter metricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
                        // Negative codes are WebViewClient ERROR_* constants; zero and positive
                        // codes are treated as HTTP status values.
                        if (errorCode < 0) {
                            // Negative values are WebViewClient error codes
                            switch (errorCode) {
                                // Client-side errors are grouped into the HTTP buckets; for
                                // example, ERROR_TIMEOUT and ERROR_HOST_LOOKUP count as 4XX, and
                                // ERROR_IO counts as 5XX.
                                case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                                case WebViewClient.ERROR_FILE:
                                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                                case WebViewClient.ERROR_UNKNOWN:
                                    httpErrorMetric = Metric.CONTACT_US_OTHER;
                                    break;
                                case WebViewClient.ERROR_FILE_NOT_FOUND:
                                case WebViewClient.ERROR_BAD_URL:
                                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                                case WebViewClient.ERROR_REDIRECT_LOOP:
                                case WebViewClient.ERROR_TIMEOUT:
                                case WebViewClient.ERROR_CONNECT:
                                case WebViewClient.ERROR_HOST_LOOKUP:
                                    httpErrorMetric = Metric.CONTACT_US_4XX;
                                    break;
                                case WebViewClient.ERROR_IO:
                                case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                                case WebViewClient.ERROR_AUTHENTICATION:
                                    httpErrorMetric = Metric.CONTACT_US_5XX;
                                    break;

                                default:
                                    httpErrorMetric = Metric.CONTACT_US_OTHER;
                            }
                        } else {
                            // For example, 404 counts as CONTACT_US_404 rather than 4XX, 403 as
                            // 4XX, 503 as 5XX, and 0 or 302 as other.
                            if (errorCode < 100) {
                                // Status values less than 100 are invalid, and we consider them as
                                // 'other'
                                httpErrorMetric = Metric.CONTACT_US_OTHER;
                            } else if (errorCode == 404) {
                                httpErrorMetric = Metric.CONTACT_US_404;
                            } else if (HttpResponse.inRange(errorCode, 400, 499)) {
                                httpErrorMetric = Metric.CONTACT_US_4XX;
                            } else if (HttpResponse.inRange(errorCode, 500, 599)) {
                                httpErrorMetric = Metric.CONTACT_US_5XX;
                            } else {
                                httpErrorMetric = Metric.CONTACT_US_OTHER;
                            }
                        }
                        // Exactly one count is recorded for each error, before any dialog
                        // decision.
                        metricsReporter.recordCount(METRICS_TAG, httpErrorMetric, 1);
                        // Log the error.
                        Log.e(TAG, String.format(
                                "MAPAndroidWebViewClient#onReceivedError() errorCode = [%d], description = [%s], failingUrl = [%s]",
                                errorCode, description, failingUrl));
                        // Only when there is no network: the dialog is shown, and its OK button
                        // finishes the activity.
                        if (NoNetworkDialogFragment.createAndShowIfNoNetwork(activity, new NoNetworkDialogFragment.ButtonClickCallbackListener() {
                                    @Override
                                    public void onOKButtonClick() {
                                        activity.finish();
                                    }
                                })) {
                            // Replaces the error page with a blank one, and true reports the error
                            // as handled.
                            view.loadUrl("about:blank");
                            return true;
                        }
                        // With a network, false is returned and the error is not handled here.
                        return false;
                    }
                });
    }

    /**
     * Deregister the listeners on a particular WebViewClient.
     */
    public static void deregisterListeners(final ListenableMAPWebViewClient listenableMAPWebViewClient) {
        // Clears both listeners; the finished listener may already have been cleared by its own
        // callback.
        listenableMAPWebViewClient.mOnPageFinishedListener = Optional.absent();
        listenableMAPWebViewClient.mOnPageErrorListener = Optional.absent();
    }
}
