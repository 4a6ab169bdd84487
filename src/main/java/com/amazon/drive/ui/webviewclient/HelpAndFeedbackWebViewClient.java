/*
 * Sets up and watches a web view that shows help and feedback pages. The constructor writes
 * device, app, network and locale cookies for the help site and a JSON app-context cookie for a
 * second domain, so it must run before the first page loads. onPageStarted records each URL and,
 * when the last path segment begins with "thankyou", reads a session id and log type and hands
 * them to the hosting activity if that activity implements ExitPointListener. onBackPressed uses
 * the recorded URL to finish the activity from such a page, and both paths rely on the same
 * isExitPoint test.
 */
package com.amazon.drive.ui.webviewclient;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.amazon.drive.activity.SettingsWebViewActivity;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.ui.OnBackPressedHandler;
import com.amazon.drive.util.ApplicationConstants;
import com.amazon.drive.util.DeviceUtil;
import com.amazon.drive.util.LogcatUtil;
import com.amazon.drive.util.NetworkConnectivityUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom {@link ListenableMAPWebViewClient} to observe page load events and notify the
 * attached {@link ExitPointListener} of those events
 */
public class HelpAndFeedbackWebViewClient extends ListenableMAPWebViewClient
        implements OnBackPressedHandler {

    /** Tag used when logging in this class. */
    private static final String TAG = HelpAndFeedbackWebViewClient.class.toString();

    /** The hosting {@link Activity}, notified of exit points and finished on back press. */
    private final Activity mActivity;

    /**
     * Last URL passed to onPageStarted. It stays null until the first page starts loading, which
     * is why onBackPressed checks for null before parsing it.
     */
    private String mUrl;

    /**
     * Interface which enables notification of exit point events
     * {@link #onExitPoint(String, LogcatUtil.LogType)}.
     */
    public interface ExitPointListener {

        /**
         * Called when a Web view load navigation ending in a ThankYou page occurs.
         *
         * @param dtsSessionId Session ID from the ThankYou page. Null if ID was not able to be
         *                     parsed.
         * @param logType Parsed LogType from the ThankYou page.
         */
        void onExitPoint(final String dtsSessionId, final LogcatUtil.LogType logType);
    }

    /**
     * Instantiates a new instance of the {@link HelpAndFeedbackWebViewClient}.
     *
     * @param activity The application container {@link Activity}
     */
    public HelpAndFeedbackWebViewClient(final Activity activity) {
        // The activity goes to the parent client and is also kept here, for exit-point callbacks
        // and for finishing on back press.
        super(activity);
        mActivity = activity;
        // The device id, the network state and the display metrics below are all read through the
        // application-wide context rather than through the activity.
        final Context applicationContext = ApplicationScope.mContext;
        // The cookies are written through the process-wide CookieManager, so they belong to the
        // app's web views in general and not only to those that use this client.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie("https://helpdesk.example", "secure");
        cookieManager.setCookie("https://helpdesk.example", "deviceName=" + ApplicationConstants.DEVICE_MODEL);
        cookieManager.setCookie("https://helpdesk.example", "manufacturer=" + ApplicationConstants.DEVICE_MANUFACTURER);
        cookieManager.setCookie("https://helpdesk.example", "deviceSerialNumber=" + DeviceUtil.getDeviceUUID(applicationContext));
        cookieManager.setCookie("https://helpdesk.example", "deviceType=DEVICE_TYPE_ID");
        cookieManager.setCookie("https://helpdesk.example", "appName=com.amazon.drive");
        cookieManager.setCookie("https://helpdesk.example", "appVersionCode=1.9.1.147.0-google -1");
        cookieManager.setCookie("https://helpdesk.example", "osName=Android");
        cookieManager.setCookie("https://helpdesk.example", "osVersion=" + ApplicationConstants.OS_VERSION);

        // This one value fills the appMarketplace cookie and also selects the display locale in
        // the switch below.
        final String marketplaceId = SettingsWebViewActivity.getCustomerMarketplaceOrDefault();

        // The network type name is read once, when the client is constructed, so it is not updated
        // if the connection changes later.
        cookieManager.setCookie("https://helpdesk.example", "connectivity=" +
                NetworkConnectivityUtil.getActiveNetworkInfo(applicationContext).getTypeName());

        cookieManager.setCookie("https://helpdesk.example",
                "appMarketplace=" + marketplaceId);
        final Locale displayLocale;

        // Each listed marketplace id maps to one display locale, and several ids can share the
        // same locale. Any id that is not listed falls back to
        // ApplicationConstants.DEFAULT_LOCALE.
        switch (marketplaceId) {
            case "ATVPDKIKX0DER":
                displayLocale = Locale.US;
                break;
            case "A1F83G8C2ARO7P":
                displayLocale = Locale.UK;
                break;
            case "A1PA6795UKMFR9":
                displayLocale = Locale.GERMANY;
                break;
            case "A13V1IB3VIYZZH":
                displayLocale = Locale.FRANCE;
                break;
            case "A1VC38T7YXB528":
                displayLocale = Locale.JAPAN;
                break;
            case "A2EUQ1WTGCTBG2":
                // For this marketplace the result depends on the device. If the default language
                // is French, the Canadian French locale is used; otherwise the Canadian English
                // one is used.
                displayLocale = Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage()) ?
                        Locale.CANADA_FRENCH : Locale.CANADA;
                break;
            case "AAHKV2X7AFYLW":
                displayLocale = Locale.CHINA;
                break;
            case "APJ6JRA9NG5V4":
            case "A3HOBANJMCMD83":
                displayLocale = Locale.ITALY;
                break;
            case "A1RKKUPIHCS9HS":
            case "AJZF8LZ1EJVJN":
                // Locales that have no Locale constant are built from a language code and a
                // country code.
                displayLocale = new Locale("es", "ES");
                break;
            case "A39IBJ37TRP1C6":
            case "A1RNPCQ4K8U27I":
                displayLocale = new Locale("en", "AU");
                break;
            case "A2Q3Y263D00KWC":
            case "AZXD3QD5B39HD":
                displayLocale = new Locale("pt", "BR");
                break;
            default:
                displayLocale = ApplicationConstants.DEFAULT_LOCALE;
        }

        // Locale's toString joins the language and the country with an underscore, so the locale
        // built above for Australia gives "displayLocale=en_AU".
        cookieManager.setCookie("https://helpdesk.example", "displayLocale=" + displayLocale);

        Log.i(TAG, "HelpAndFeedbackWebViewClient: Cookies set for https://helpdesk.example");

        // get the display metrics
        DisplayMetrics displayMetrics = applicationContext.getResources().getDisplayMetrics();

        // construct the MASH cookie
        JSONObject appContext = new JSONObject();
        // Device info and display info are built as separate objects and then nested into
        // appContext under the keys "di" and "dm".
        JSONObject deviceInfo = new JSONObject();
        JSONObject displayInfo = new JSONObject();
        try {
            // device public names
            deviceInfo.put("pr", ApplicationConstants.DEVICE_PRODUCT);
            deviceInfo.put("md", ApplicationConstants.DEVICE_MODEL);
            deviceInfo.put("v", ApplicationConstants.DEVICE_VERSION);
            deviceInfo.put("mf", ApplicationConstants.DEVICE_MANUFACTURER);
            // display info
            displayInfo.put("w", displayMetrics.widthPixels);
            displayInfo.put("h", displayMetrics.heightPixels);
            // Density is a scale factor relative to a baseline screen, while xdpi and ydpi are
            // physical pixels per inch, so the cookie carries both logical and physical sizing.
            displayInfo.put("ld", displayMetrics.density);
            displayInfo.put("dx", displayMetrics.xdpi);
            displayInfo.put("dy", displayMetrics.ydpi);
            // app context
            appContext.put("an", "com.amazon.drive");
            appContext.put("av", "1.9.1.147.0-google -1");
            appContext.put("xv", "1.0");
            appContext.put("os", "Android");
            appContext.put("ov", ApplicationConstants.OS_VERSION);
            appContext.put("di", deviceInfo);
            appContext.put("dm", displayInfo);
            appContext.put("cp", 0);
        } catch (JSONException ex) {
            // On failure, the log shows all three objects as far as they were built, which shows
            // where the put calls stopped.
            Log.e(TAG, String.format("setMASHCookie: Failed to create JSON for MASH cookie\n" +
                            "appContext: %s\n" +
                            "deviceInfo: %s\n" +
                            "displayMetrics: %s",
                    appContext, deviceInfo, displayInfo), ex);
        } finally {
            // This runs whether or not the JSON was built, so the cookie is set even if the object
            // is only partly filled. The value is the name, then "1.0", a space and the
            // URL-encoded JSON. Encoding keeps the JSON's quotes, commas and braces from breaking
            // the cookie syntax.
            cookieManager.setCookie(".vendor.example", String.format("%s=%s %s",
                    "amzn-app-ctxt", "1.0", Uri.encode(appContext.toString())));
        }

        Log.i(TAG, "HelpAndFeedbackWebViewClient: Cookies set for .vendor.example");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The URL is stored before the exit-point check, so onBackPressed always sees the latest
        // page, even when that page is not an exit point.
        mUrl = url;

        final Uri uri = Uri.parse(url);

        if (isExitPoint(uri)) {
            // A missing id is allowed: it stays null, a warning is logged, and it is still passed
            // to the listener.
            String dtsSessionId = uri.getQueryParameter("dtsSessionId");

            if (dtsSessionId == null) {
                Log.w(TAG, "onPageStarted: Could not find DTS Session ID in URI : " + uri);
            }

            LogcatUtil.LogType logType;
            // The first "thankyou" is removed from the last segment and the remainder is looked up
            // as a log type; for example, a segment "thankyoufeedback" gives the key "feedback".
            // isExitPoint has already ensured the segment is not null.
            logType = LogcatUtil.LogType.getType(uri.getLastPathSegment().replaceFirst("thankyou", ""));

            // Only an activity that implements the listener is notified. Any other host gets no
            // callback when an exit page loads.
            if (mActivity instanceof ExitPointListener) {
                ((ExitPointListener) mActivity).onExitPoint(dtsSessionId, logType);
            }
        }
    }

    /**
     * @return true if the current page is an exit point and the activity was finished.
     */
    @Override
    public final boolean onBackPressed() {
        boolean onHelpAndFeedbackExit = false;
        // Back is handled here only on an exit page, where the activity is finished and true is
        // returned. Otherwise false is returned, so the caller handles back as usual.
        if (mUrl != null && isExitPoint(Uri.parse(mUrl))) {
            mActivity.finish();
            onHelpAndFeedbackExit = true;
        }
        return onHelpAndFeedbackExit;
    }

    private static boolean isExitPoint(final Uri uri) {
        final String lastPathSegment = uri.getLastPathSegment();
        // A URL with no last path segment is not an exit point. startsWith is case-sensitive, so a
        // segment beginning "ThankYou" would not match.
        return lastPathSegment != null && lastPathSegment.startsWith("thankyou");
    }
}
