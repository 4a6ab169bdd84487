// Stand-in for the sign-in service SDK's web view helper: the stand-in has no web sign-in pages, so
// it handles no URL, and it logs the events it is told of.
package com.amazon.identity.auth.device.api;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

public class MAPAndroidWebViewHelper {
    private static final String TAG = MAPAndroidWebViewHelper.class.getSimpleName();

    public MAPAndroidWebViewHelper(Activity activity) {
    }

    public boolean handleAuthentication(WebView webView, String url) {
        return false;
    }

    public static void onEvent(String event, Bundle bundle) {
        Log.i(TAG, event + ": " + bundle);
    }
}
