package com.amazon.drive.activity;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.campaign.CampaignManager;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.util.Optional;
import com.amazon.identity.auth.device.api.MAPAndroidWebViewClient;

/**
 * Shows a campaign web page in a dialog that cannot be cancelled. The page stays hidden until its
 * script calls campaignReady(). The dialog closes only through finishCampaign(), from the page's
 * close() call or a timeout.
 */
public class CampaignDialogFragment extends DialogFragment implements View.OnKeyListener {
    private static final String METRIC_SOURCE = CampaignDialogFragment.class.getSimpleName();

    /**
     * Listener to take the action when campaign activity is finished.
     */
    public interface CampaignDialogListener {
        /**
         * Invoked when the campaign is closed.
         */
        public void onDismiss();
    }

    /**
     * The listener to capture the event of closing campaign activity.
     */
    public Optional<CampaignDialogListener> mListener;

    /**
     * Metrics reporter that reports the metric data.
     */
    private MetricsReporter mMetricsReporter;

    /**
     * Business metrics reporter that report business metric data.
     */
    private BusinessMetricReporter mBusinessMetricsReporter;

    /**
     * Holds the url of the campaign to be rendered.
     */
    private String mURL;

    /**
     * Holds the id of the displayed campaign.
     */
    private String mCampaignId;

    /**
     * Constructs a new {@link CampaignDialogFragment} passing the url, campaign id and the start time.
     *
     * @param campaignId Campaign id of the campaign to be displayed.
     * @param url URL of the campaign to be rendered.
     * @param startTime System time in milliseconds at the time of the construction of the fragment.
     * @return A new instance of the {@link CampaignDialogFragment}
     */
    public static final CampaignDialogFragment newInstance(final String campaignId,
                                                           final String url,
                                                           final long startTime) {
        // The values go into the arguments bundle so they survive recreation of the fragment. The
        // keys must match those read back in onCreate.
        final Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putString("campaign_id", campaignId);
        arguments.putLong("start_time", startTime);

        final CampaignDialogFragment campaignDialogFragment = new CampaignDialogFragment();
        campaignDialogFragment.setArguments(arguments);
        return campaignDialogFragment;
    }

    /**
     * The web view hosting the campaign.
     */
    private WebView mWebView;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog exists by the time this callback runs, so its window animation can be set
        // here.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.CampaignAnimations;
    }

    @Override
    public void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        setStyle(STYLE_NORMAL, R.style.Campaign);

        // Keys must match those written in newInstance.
        mURL = getArguments().getString("url");
        mCampaignId = getArguments().getString("campaign_id");
        mStartTime = getArguments().getLong("start_time");

        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        mBusinessMetricsReporter = ApplicationScope.getBusinessMetricReporter();
    }

    /**
     * System time in millisecond at the time of creating the fragment.
     */
    private long mStartTime;

    /**
     * {@inheritDoc}
     *
     * Creates the view for the fragment and sets up the {@link #mWebView} object for the view.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View campaignLayout = inflater.inflate(R.layout.campaign_dialog_fragment,
                container, false);

        mWebView = (WebView) campaignLayout.findViewById(R.id.campaign_webview);
        mWebView.setWebViewClient(new MAPAndroidWebViewClient(CampaignDialogFragment.this.getActivity()));

        // Without multiple window support, WebView never calls onCreateWindow, and links that
        // target a new window would not reach the browser.
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public final boolean onCreateWindow(final WebView view, final boolean dialog, final boolean userGesture, final Message resultMsg) {
                // Links that open a new window are opened in the browser instead.
                final WebView.HitTestResult hitTarget = view.getHitTestResult();
                // For a link hit the extra is the link URL. It is null when the hit is not a link,
                // and then nothing is opened.
                final String hitTargetExtra = hitTarget.getExtra();
                if (hitTargetExtra != null) {
                    final Context context = view.getContext();
                    final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(hitTargetExtra));
                    context.startActivity(browserIntent);
                }
                // Returning false tells WebView no window was created, so resultMsg is never sent.
                return false;
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach close() and campaignReady() through the name "PhotosClient", so the
        // name must match what the page calls.
        mWebView.addJavascriptInterface(new JSCampaignInterface(), "PhotosClient");
        mWebView.loadUrl(mURL);

        // Hidden until campaignReady() reveals it with the slide-up animation.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.setOnKeyListener(this);
        // Back and outside touches never dismiss the dialog.
        setCancelable(false);
        return campaignLayout;
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        // Back key down is always consumed, even with no history, so back only steps through web
        // history and never closes the campaign.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
            return true;
        }
        return false;
    }

    /**
     * Javascript interface for the campaign {@link #mWebView}.
     */
    private final class JSCampaignInterface {
        /**
         * Handler for the javascript interface.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        /**
         * Closes the campaign {@link #mWebView}.
         */
        @JavascriptInterface
        public final void close() {
            // JavascriptInterface methods are not called on the main thread, so the dismiss is
            // posted to the main looper.
            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    finishCampaign();
                }
            });
        }

        /**
         * Shows the campaign {@link #mWebView}, or closes it if the time out
         * {@code CampaignManager.CHECK_AND_DISPLAY_CAMPAIGN_TIME_OUT} has passed.
         */
        @JavascriptInterface
        public final void campaignReady() {
            // Elapsed time runs from the start_time given to newInstance. For example, start 1000
            // and ready at 9000 gives 8000 ms, which is compared with the timeout.
            final long currentTime = System.currentTimeMillis();
            if (currentTime - mStartTime > CampaignManager.CHECK_AND_DISPLAY_CAMPAIGN_TIME_OUT) {
                mHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        finishCampaign();
                    }
                });
                mMetricsReporter.recordCount(METRIC_SOURCE, Metric.CAMPAIGN_TIMED_OUT, 1);
                return;
            }

            // The metric name carries the campaign id, e.g. "CAMPAIGN_DISPLAYED_" followed by the
            // id, so each campaign is counted separately.
            mMetricsReporter.recordCount(METRIC_SOURCE, Metric.CAMPAIGN_DISPLAYED.name() + "_" + mCampaignId, 1);
            // The load time in milliseconds is recorded as the count value.
            mMetricsReporter.recordCount(METRIC_SOURCE, Metric.CAMPAIGN_LOAD_TIME, System.currentTimeMillis() - mStartTime);
            mBusinessMetricsReporter.recordEventWithEventTag(METRIC_SOURCE, BusinessMetric.CampaignDisplayed, mCampaignId);

            mHandler.post(new Runnable() {
                @Override
                public final void run() {
                    mWebView.setVisibility(View.VISIBLE);
                    final Animation animation = AnimationUtils.loadAnimation(ApplicationScope.mContext, R.anim.campaign_slide_up);
                    mWebView.setAnimation(animation);
                }
            });
        }
    }

    /**
     * Closes the campaign dialog.
     */
    public final void finishCampaign() {
        // mListener must be assigned before the campaign closes. The listener is told before the
        // dialog is dismissed.
        if (mListener.mHasValue) {
            mListener.get().onDismiss();
        }
        dismiss();
    }
}
