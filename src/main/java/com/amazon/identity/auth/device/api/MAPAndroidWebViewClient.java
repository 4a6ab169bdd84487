/*
 * A WebViewClient that sends each page start and URL load to a helper built from the given
 * Activity, which reports whether it handled the URL as authentication. That helper is the only
 * state, shared by both callbacks. SSL errors on API levels below 8 are sent out as a
 * network-failure event, and on later levels get the default handling.
 */
package com.amazon.identity.auth.device.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.amazon.identity.auth.device.token.AuthErrorHelper;
import com.amazon.identity.auth.device.utils.ValidationUtils;

public class MAPAndroidWebViewClient extends WebViewClient {
    private static final String TAG = MAPAndroidWebViewClient.class.getName();
    private final MAPAndroidWebViewHelper webViewHelper;

    public MAPAndroidWebViewClient(final Activity activity) {
        // Checked before the helper is built, so a null activity fails here rather than later.
        ValidationUtils.validateNotNull(activity, "Activity");
        this.webViewHelper = new MAPAndroidWebViewHelper(activity);
    }

    @Override
    public void onPageStarted(final WebView webView, final String s, final Bitmap bitmap) {
        // The base callback runs only when the helper did not handle the URL.
        if (!this.webViewHelper.handleAuthentication(webView, s)) {
            super.onPageStarted(webView, s, bitmap);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String s) {
        // Returning true means the WebView does not load the URL itself.
        return this.webViewHelper.handleAuthentication(webView, s);
    }

    @Override
    public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {
        new StringBuilder("Got an SSL error:").append(sslError.toString());
        if (Build.VERSION.SDK_INT < 8) {
            // The error is reported as an ON_UNABLE_TO_GET_COOKIES event carrying the
            // network-failure code and the SSL error text.
            MAPAndroidWebViewHelper.onEvent("ON_UNABLE_TO_GET_COOKIES", AuthErrorHelper.buildError(MAPAccountManager.RegistrationError.NETWORK_FAILURE.mValue, "SSL error: " + sslError.toString()));
        }
        else {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }
}
