/*
 * Extends MAPAndroidWebViewClient so that callers can attach optional listeners for page finish
 * and page errors. Each callback runs the parent's handling and notifies a listener only if one is
 * present. Error reporting is split by API level: below 23 only the legacy onReceivedError reaches
 * the error listener, and from 23 only main-frame failures from the request-based callbacks do, so
 * a failure is not reported twice. When the error listener returns true, the parent's own error
 * handling is skipped.
 */
package com.amazon.drive.ui.webviewclient;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.amazon.drive.util.Optional;
import com.amazon.identity.auth.device.api.MAPAndroidWebViewClient;

public class ListenableMAPWebViewClient extends MAPAndroidWebViewClient {

    private Optional<Object> mOnPageStartedListener = Optional.absent();
    public Optional<OnPageFinishedListener> mOnPageFinishedListener = Optional.absent();
    /**
     * This public field is assigned directly. While it is absent, every error goes to the parent's
     * default handling.
     */
    public Optional<OnPageErrorListener> mOnPageErrorListener = Optional.absent();

    public interface OnPageFinishedListener {
        void onPageFinished();
    }

    public interface OnPageErrorListener {
        /**
         * @param view the WebView from which the error originated
         * @param errorCode A constant WebViewClient.ERROR_* value describing the error
         * @param description Description of the error
         * @param failingUrl The URL displayed by the WebView when the error was returned
         * @return whether or not the event was handled
         */
        boolean onPageError(WebView view, int errorCode, String description, String failingUrl);
    }

    public ListenableMAPWebViewClient(final Activity activity) {
        super(activity);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mOnPageStartedListener.mHasValue) {
            mOnPageStartedListener.get();
        }
    }

    /**
     * Passing null removes the listener, because fromNullable turns null into an absent Optional.
     */
    public final void registerOnPageFinishedListener(final OnPageFinishedListener listener) {
        mOnPageFinishedListener = Optional.fromNullable(listener);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The parent runs first, so the listener is called after the parent has handled the
        // finished page.
        super.onPageFinished(view, url);
        if (mOnPageFinishedListener.mHasValue) {
            mOnPageFinishedListener.get().onPageFinished();
        }
    }

    /**
     * Returns false when no listener is set, which sends each caller on to the parent's handling.
     */
    private boolean onPageError(WebView view, int errorCode, String description, String failingUrl) {
        if (!mOnPageErrorListener.mHasValue) {
            return false;
        }

        return mOnPageErrorListener.get().onPageError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // below API 23 the listener is consulted here; newer versions use the request-based callbacks
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ||
                !onPageError(view, errorCode, description, failingUrl)) {
            // From API 23 this is always reached. Below 23 it is reached when there is no listener
            // or the listener returns false.
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Below API 23 the parent is always called. From 23, a main-frame failure goes to the
        // listener and skips the parent only if the listener returns true. Because &&
        // short-circuits, sub-resource failures, such as a failed image, never reach the listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                !(request.isForMainFrame() && onPageError(view, error.getErrorCode(),
                        String.valueOf(error.getDescription()), String.valueOf(request.getUrl())))) {
            super.onReceivedError(view, request, error);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // The same rule applies to HTTP errors. The status code, for example 404, is passed in the
        // errorCode slot, so a listener receives it in the same place as a WebViewClient.ERROR_*
        // constant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                !(request.isForMainFrame() && onPageError(view, errorResponse.getStatusCode(),
                        errorResponse.getReasonPhrase(), String.valueOf(request.getUrl())))) {
            super.onReceivedHttpError(view, request, errorResponse);
        }
    }
}
