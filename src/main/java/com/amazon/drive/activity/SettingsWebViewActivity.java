/*
 * Shows one settings page in a WebView: the privacy policy, terms, third-party licenses, storage
 * management, cookies policy, help, or feedback, picked by the launching intent's action. onCreate
 * chooses a web view client, builds the URL (mostly a marketplace base URL plus a path) and loads
 * it with JavaScript on. The two feedback actions use a help-and-feedback client that also acts as
 * the back-press handler. onDestroy undoes per-action work: it refreshes subscription data after
 * storage management and deregisters the feedback listeners. Back presses go first to that
 * handler, then to web history, then to the activity.
 */
package com.amazon.drive.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.DriveUploadService;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.ui.OnBackPressedHandler;
import com.amazon.drive.ui.webviewclient.HelpAndFeedbackWebViewClient;
import com.amazon.drive.ui.webviewclient.ListenableMAPWebViewClient;
import com.amazon.drive.util.DetLogUtil;
import com.amazon.drive.util.LogcatUtil;
import com.amazon.drive.util.Optional;
import com.amazon.drive.util.feedback.HelpAndFeedbackWebViewUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SettingsWebViewActivity extends AppCompatActivity implements HelpAndFeedbackWebViewClient.ExitPointListener {

    private static final String TAG = SettingsWebViewActivity.class.toString();
    private static final String METRICS_TAG = SettingsWebViewActivity.class.getSimpleName();

    private WebView mWebView;
    private ListenableMAPWebViewClient mWebViewClient;
    private OnBackPressedHandler mOnBackPressedHandler;

    /**
     * Used only by storage management. Membership is tested with Locale.equals, so language and
     * country must both match: en_AU passes, while en_IN falls back to Locale.US.
     */
    private static Set<Locale> SUPPORTED_LOCALES = new HashSet<Locale>() {{
        add(Locale.US);
        add(Locale.CANADA);
        add(Locale.CANADA_FRENCH);
        add(Locale.UK);
        add(Locale.GERMANY);
        add(Locale.FRANCE);
        add(Locale.CHINA);
        add(Locale.ITALY);
        add(Locale.JAPAN);
        add(new Locale("pt", "BR"));
        add(new Locale("es", "ES"));
        add(new Locale("es", "MX"));
        add(new Locale("es", "US"));
        add(new Locale("en", "AU"));
    }};

    /**
     * Marketplace id to marketplace base URL.
     */
    private static Map<String, String> MARKETPLACE_ENDPOINT_MAP = new HashMap<String, String>() {{
        put("ATVPDKIKX0DER", "https://www.amazon.com");     //US
        put("A1F83G8C2ARO7P", "https://www.amazon.co.uk");  //GB
        put("A1PA6795UKMFR9", "https://www.amazon.de");     //DE
        put("A13V1IB3VIYZZH", "https://www.amazon.fr");     //FR
        put("A1RKKUPIHCS9HS", "https://www.amazon.es");     //ES
        put("APJ6JRA9NG5V4", "https://www.amazon.it");      //IT
        put("A1VC38T7YXB528", "https://www.amazon.co.jp");  //JP
        put("AAHKV2X7AFYLW", "https://www.amazon.cn");      //CN
        put("A2EUQ1WTGCTBG2", "https://www.amazon.ca");     //CA
        put("A39IBJ37TRP1C6", "https://www.amazon.com.au"); //AU
        put("A2Q3Y263D00KWC", "https://www.amazon.com.br"); //BR
        put("AJZF8LZ1EJVJN", "https://www.amazon.es");
        put("A3HOBANJMCMD83", "https://www.amazon.it");
    }};

    /**
     * The switch below picks the client and the if-chain picks the URL and title. An action that
     * matches no branch leaves both null.
     */
    @Override
    public void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        String urlFormat = null;
        String title = null;
        final String action = getIntent().getAction();

        // Set up progress bar
        setContentView(R.layout.activity_settings_webview);
        final ProgressBar spinner = (ProgressBar)findViewById(R.id.web_view_loading_spinner);

        // Both feedback actions get a HelpAndFeedbackWebViewClient, which is also used as the
        // back-press handler. Every other action leaves mOnBackPressedHandler null, so
        // onBackPressed skips it.
        switch (action) {
            case "com.amazon.drive.VIEW_HELP_AND_FEEDBACK":
            case "com.amazon.drive.VIEW_SEND_FEEDBACK":
                mWebViewClient = new HelpAndFeedbackWebViewClient(this);
                mOnBackPressedHandler = (OnBackPressedHandler) mWebViewClient;
                break;
            default:
                mWebViewClient = new ListenableMAPWebViewClient(this);
        }

        if ("com.amazon.drive.VIEW_PRIVACY_POLICY".equals(action)) {
            urlFormat = getMarketplaceSpecificURL("/privacy?pop-up=1");
            title = getString(R.string.settings_privacy_policy);
        } else if ("com.amazon.drive.VIEW_TERMS_OF_USE".equals(action)) {
            // Amazon terms of use (also terms of service)
            if (!ApplicationScope.getIdentityManager().isAccountRegistered()) {
                // Without a registered account, a fixed terms page is loaded instead of the
                // marketplace-prefixed path.
                urlFormat = "https://www.amazon.com/cd/tou/flagpage";
            } else {
                urlFormat = getMarketplaceSpecificURL("/cd/tou/?pop-up=1");
            }
            title = getString(R.string.settings_terms_of_use);
        } else if ("com.amazon.drive.VIEW_THIRD_PARTY".equals(action)) {
            // Amazon third-party licenses
            urlFormat = "https://www.amazon.com/cd/3pl?pop-up=1";
            title = getString(R.string.settings_third_party);
        } else if ("com.amazon.drive.VIEW_MANAGE_STORAGE".equals(action)) {
            // Appends a language parameter taken from the device locale when it is supported. A
            // French device gives "language=fr_FR" and an unsupported one gives "language=en_US".
            // The Uri builder adds it after the existing deviceType parameter.
            String marketplacedUrl = getMarketplaceSpecificURL("/gp/drive/mobile-storage?deviceType=android");
            final Locale deviceLocale = getApplicationContext().getResources().getConfiguration().locale;
            final Locale localeForUrl = SUPPORTED_LOCALES.contains(deviceLocale) ? deviceLocale : Locale.US;
            urlFormat = Uri.parse(marketplacedUrl).buildUpon()
                    .appendQueryParameter("language", localeForUrl.toString()).build().toString();
            title = getString(R.string.settings_manage_storage);
            // Metrics.
            MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(METRICS_TAG, Metric.MANAGE_STORAGE_VIEW, 1);
            ApplicationScope.getBusinessMetricReporter().recordEvent(METRICS_TAG, BusinessMetric.ManageStorageView);

            spinner.setVisibility(View.VISIBLE);
            // The listener hides the spinner after the first page finishes, then unregisters
            // itself by emptying the client's optional, so later navigations leave the spinner
            // alone.
            mWebViewClient.registerOnPageFinishedListener(
                    new ListenableMAPWebViewClient.OnPageFinishedListener() {
                        @Override
                        public void onPageFinished() {
                            spinner.setVisibility(View.GONE);
                            mWebViewClient.mOnPageFinishedListener = Optional.absent();
                        }
                    }
            );
        } else if ("com.amazon.drive.VIEW_COOKIES_POLICY".equals(action)) {
            urlFormat = getMarketplaceSpecificURL("/cd/cookies?pop-up=1");
            title = getString(R.string.settings_cookies_and_internet_advertising);
        } else if ("com.amazon.drive.VIEW_HELP_AND_FEEDBACK".equals(action)) {
            urlFormat = "https://digprjsurvey.amazon.com/csad/workflow/e7cffa6e/c09b4fa3";
            title = getString(R.string.settings_help_and_feedback);
            // Metrics.
            MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(METRICS_TAG, Metric.CONTACT_US_OPENED, 1);
            ApplicationScope.getBusinessMetricReporter().recordEvent(METRICS_TAG, BusinessMetric.ContactUsOpened);

            spinner.setVisibility(View.VISIBLE);
            // The helper registers page listeners that report the given load-time metric and
            // manage the spinner. onDestroy deregisters them for this action.
            HelpAndFeedbackWebViewUtil.createAndRegisterListeners(this, mWebViewClient, Metric.CONTACT_US_LOAD_TIME, spinner);
        } else if ("com.amazon.drive.VIEW_SEND_FEEDBACK".equals(action)) {
            urlFormat = "https://digprjsurvey.amazon.com/csad/contactus/feedback/on/CloudDriveCantilever/AndroidDrive";
            title = getString(R.string.settings_send_feedback);

            spinner.setVisibility(View.VISIBLE);
            HelpAndFeedbackWebViewUtil.createAndRegisterListeners(this, mWebViewClient, Metric.SEND_FEEDBACK_LOAD_TIME, spinner);
        }

        // Find the toolbar view inside the activity layout
        final Toolbar toolbar = (Toolbar) findViewById(R.id.duke_nukem_toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(toolbar);

        // The action bar can be null, so the title and up button are set only when it exists.
        final ActionBar actionBar = this.getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The navigation icon goes through onBackPressed, so it steps back through the handler and
        // web history just like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        });

        // Set the toolbar elevation
        ViewCompat.setElevation(toolbar, getResources().getDimension(R.dimen.toolbar_elevation));

        mWebView = (WebView) findViewById(R.id.settings_webview);
        // The loaded pages need JavaScript, so it is enabled before the client is attached and the
        // URL is loaded.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(mWebViewClient);
        final int version = Build.VERSION.SDK_INT;

        mWebView.loadUrl(urlFormat);
    }

    /**
     * Mirrors the per-action setup from onCreate, using the same intent action.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        final String action = getIntent().getAction();

        if ("com.amazon.drive.VIEW_MANAGE_STORAGE".equals(action)) {
            // Leaving storage management triggers a refresh of the subscription information.
            DriveUploadService.refreshSubscriptionInformation();
        } else if ("com.amazon.drive.VIEW_HELP_AND_FEEDBACK".equals(action)) {
            // Metrics.
            MetricsReporter.getInstance(ApplicationScope.mContext).recordCount(METRICS_TAG, Metric.CONTACT_US_CLOSED, 1);
            ApplicationScope.getBusinessMetricReporter().recordEvent(METRICS_TAG, BusinessMetric.ContactUsClosed);

            HelpAndFeedbackWebViewUtil.deregisterListeners(mWebViewClient);
        } else if ("com.amazon.drive.VIEW_SEND_FEEDBACK".equals(action)) {
            HelpAndFeedbackWebViewUtil.deregisterListeners(mWebViewClient);
        }
    }

    /**
     * Handles back button press. If mOnBackPressedHandler is not null, give the handler an
     * opportunity to handle the back press, and take no action on Activity stack.
     */
    @Override
    public void onBackPressed() {
        // The handler gets the first chance; it returning true ends the press. Otherwise the
        // WebView goes back a page if it can, and only then does the activity finish.
        if (mOnBackPressedHandler == null || !mOnBackPressedHandler.onBackPressed()) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Makes the URL marketplace specific, falling back to the US marketplace.
     *
     * @return the marketplace base URL followed by partialUrl
     */
    private static String getMarketplaceSpecificURL(final String partialUrl) {
        // Falls back twice. A missing marketplace becomes the default id, and an id not in the map
        // is also replaced by it. For example, an unlisted id gives the default base URL followed
        // by partialUrl.
        String marketplace = getCustomerMarketplaceOrDefault();

        if (!MARKETPLACE_ENDPOINT_MAP.containsKey(marketplace)) {
            marketplace = "ATVPDKIKX0DER"; //US as the default.
        }

        String baseUrl = MARKETPLACE_ENDPOINT_MAP.get(marketplace);
        return new StringBuilder()
                .append(baseUrl)
                .append(partialUrl)
                .toString();
    }

    /**
     * Returns the default marketplace id whenever no customer marketplace is known.
     */
    public static String getCustomerMarketplaceOrDefault() {
        String currentMarketplaceId = getCustomerMarketplace();
        if (currentMarketplaceId == null) {
            currentMarketplaceId = "ATVPDKIKX0DER";
        }
        return currentMarketplaceId;
    }

    /**
     * Returns null when no account is registered or the endpoints cache has no sign-up
     * marketplace.
     */
    public static String getCustomerMarketplace() {
        if (ApplicationScope.getIdentityManager().isAccountRegistered()) {
            Optional<String> cachedMarketplaceId = ApplicationScope.getEndpointsCache().getMarketplaceAtSignUp();

            if (cachedMarketplaceId.mHasValue) {
                return cachedMarketplaceId.get();
            }
        }
        return null;
    }

    /**
     * Uploads the log cat dump on a background thread callback when user exits the form with an
     * exit point, e.g. "thank you" or "unable to help"
     */
    @Override
    public void onExitPoint(String sessionId, LogcatUtil.LogType logType) {
        // Maps the log type to its file name and starts an asynchronous log upload keyed by the
        // form's session id.
        final String logFileName = LogcatUtil.getLogFileName(logType);
        DetLogUtil.uploadLogsAsync(sessionId, logFileName);
    }
}
