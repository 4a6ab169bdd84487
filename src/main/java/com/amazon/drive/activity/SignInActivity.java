package com.amazon.drive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.extended.model.SetupAccountRequest;
import com.amazon.clouddrive.extended.model.serializer.SetupAccountRequestSerializer;
import com.amazon.clouddrive.internal.CloudDriveBodyOperation;
import com.amazon.clouddrive.internal.ExtendedOperationFactory;
import com.amazon.clouddrive.internal.RequestPathGenerator;
import com.amazon.clouddrive.internal.SinglePartPostRequestWriter;
import com.amazon.clouddrive.utils.AssertUtils;
import com.amazon.device.crashmanager.CrashDetectionHelper;
import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.fragment.SignOutDialogFragment;
import com.amazon.drive.identity.IdentityManager;
import com.amazon.drive.metric.CustomerEngagement;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricTimer;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.PreloadTracker;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.prefs.LaunchStateUtility;
import com.amazon.drive.service.FetchCustomerEmailService;
import com.amazon.drive.task.ListenableTask;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.ui.NoNetworkDialogFragment;
import com.amazon.drive.util.CopyrightUtil;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.SigninOption;
import com.amazon.mixtape.persist.MixtapePersistClient;

import java.util.concurrent.TimeUnit;

/**
 * Activity that lets the user sign in, or continue with the account that is
 * already registered on the device.
 */
public class SignInActivity extends Activity implements FetchCustomerEmailService.CustomerEmailListener,
        ListenableTask.TaskListener {

    /**
     * Class.toString() yields the fully qualified name prefixed with "class ", so log lines carry
     * that whole string as their tag.
     */
    static final String TAG = SignInActivity.class.toString();
    /**
     * Simple class name passed as the source of every counter, timing and business event recorded
     * here.
     */
    static final String METRIC_SOURCE = SignInActivity.class.getSimpleName();

    /** Registration error to report once the activity is resumed. */
    MAPAccountManager.RegistrationError mRegistrationError;

    /** Flag to indicate that we hit an unexpected error during sign in */
    boolean mIsGenericError;

    /**
     * Records named business events, separately from the numeric counters and timings in
     * mMetricsReporter.
     */
    BusinessMetricReporter mBusinessMetricsReporter;

    /** Reporter for metrics **/
    MetricsReporter mMetricsReporter;

    /**
     * Supplies the account manager, the shared preferences, the access token and the account-setup
     * check used throughout the sign-in flow.
     */
    IdentityManager mIdentityManager;

    /** Stores the initial timing metric to track cold/warm start durations */
    private MetricTimer mMetricTimer;

    /** An async task to set up an user account. */
    SetupAccountAsyncTask mSetUpAccountAsyncTask;

    /**
     * @param startMainActivity
     *            whether {@link MainActivity} is started after sign in
     * @return an intent which starts this activity
     */
    public static Intent newIntent(Context context, boolean startMainActivity) {
        // finishSignIn reads start_main_activity with a default of false, so only this flag
        // decides whether MainActivity is opened or a result is returned to the caller.
        Intent signInActivity = new Intent(context, SignInActivity.class);
        signInActivity.putExtra("start_main_activity", startMainActivity);
        return signInActivity;
    }

    /**
     * @param startTime
     *            when the app was started in milliseconds.
     * @return an intent which starts this activity and then {@link MainActivity}
     */
    public static Intent newIntentWithStartTime(Context context, long startTime) {
        // start_time is read in onCreate to start the launch timer at that moment, so the timing
        // recorded in onResume covers the time from app start rather than from activity creation.
        Intent signInActivity = new Intent(context, SignInActivity.class);
        signInActivity.putExtra("start_main_activity", true);
        signInActivity.putExtra("start_time", startTime);
        return signInActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIdentityManager = ApplicationScope.getIdentityManager();
        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        mBusinessMetricsReporter = ApplicationScope.getBusinessMetricReporter();

        // A fresh timer per creation; it is started only when the start_time extra is present, and
        // onResume records a timing only when stop() returns true.
        mMetricTimer = new MetricTimer();

        if (getIntent().hasExtra("start_time")) {
            // The default of 0 is never used, because the extra's presence is checked first.
            mMetricTimer.startTimer(getIntent().getLongExtra("start_time", 0));
        }

        // Counts and logs each display of the pre-sign-in screen, once per onCreate.
        mMetricsReporter.recordCount(METRIC_SOURCE, Metric.LOGIN_PRE_SIGN_IN, 1L);
        mBusinessMetricsReporter.recordEvent(METRIC_SOURCE, BusinessMetric.ViewedPreSignIn);

        setContentView(R.layout.activity_signin);

        final TextView copyrightNotice = (TextView) findViewById(R.id.copyright_notice);
        copyrightNotice.setText(CopyrightUtil.getCopyrightString());

        final TextView tosClickable = (TextView) findViewById(R.id.tos_disclosure);
        final String tos = getString(R.string.sign_in_tos_message);
        final String tosLink = getString(R.string.sign_in_tos_message_clickable);

        // When there is no network, the no-network dialog is shown instead and no event is
        // recorded; otherwise the terms are opened through an intent with a custom action string.
        final ClickableSpan tosSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.d(TAG, "#onClick TOS clicked");
                if (NoNetworkDialogFragment.createAndShowIfNoNetwork(SignInActivity.this))
                    Log.i(TAG, "#onClick TOS clicked but not displayed b/c No Network");
                else {
                    mBusinessMetricsReporter.recordEvent(METRIC_SOURCE, BusinessMetric.ViewedTOU);
                    Intent viewTouIntent = new Intent("com.amazon.drive.VIEW_TERMS_OF_USE");
                    startActivity(viewTouIntent);
                }
            }
        };

        // Locates the clickable phrase inside the full message. For example, a message "Read the
        // Terms now" (18 chars) with link text "Terms" gives start 9 and end 14. If the phrase is
        // missing, indexOf returns -1 and the whole message, 0 to 18, becomes clickable instead of
        // throwing on a negative span start.
        int start = tos.indexOf(tosLink);
        int end = start + tosLink.length();
        if (start == -1) {
            start = 0;
            end = tos.length();
        }
        final SpannableString spannable = new SpannableString(tos);
        // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at either edge of the
        // range.
        spannable.setSpan(tosSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Paints the clickable range in the view's current text color.
        spannable.setSpan(new ForegroundColorSpan(tosClickable.getCurrentTextColor()), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A transparent highlight stops a tap from flashing the default selection background over
        // the link.
        tosClickable.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tosClickable.setClickable(true);
        tosClickable.setText(spannable);
        // Without LinkMovementMethod the TextView does not route touches to the ClickableSpan, and
        // the link would not respond.
        tosClickable.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView sso_sign_out = (TextView) findViewById(R.id.sso_sign_out_text);
        // ORing in UNDERLINE_TEXT_FLAG adds an underline while keeping the paint flags already set
        // on the view.
        sso_sign_out.setPaintFlags(sso_sign_out.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        initAppropriateSignInLayout();
    }

    /**
     * Called from onCreate and again from onResume after an error. It toggles the same three
     * views, so it also hides the progress indicator left visible by onSignInButtonClicked.
     */
    private void initAppropriateSignInLayout() {
        /*
         * Get the registered account from account manager (should only be one
         * in our case)
         */
        final boolean isRegistered = mIdentityManager.mMAPAccountManager.getAccount() != null;

        // A registered account means the user can continue with it, so the SSO layout is shown and
        // its email is filled in later by onCustomerEmailFetched.
        if (isRegistered) {
            // The device is already registered
            Log.d(TAG, "The device is already registered");
            displaySsoLayout();

            /* Fetch customer email in an async task to prevent blocking UI */
            new GetCustomerEmailTask().execute();
        } else {
            // The device is not yet registered
            Log.d(TAG, "The device un-registered");
            // Without an account only the sign-in button is visible.
            findViewById(R.id.sso_layout).setVisibility(View.GONE);
            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            findViewById(R.id.setup_account_progress).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reattaches this activity to a setup task that is still held from before the last onStop,
        // which had cleared its listener.
        if (mSetUpAccountAsyncTask != null)
            mSetUpAccountAsyncTask.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If registration error happened after we were paused, show dialog now
        if (mRegistrationError != null || mIsGenericError) {
            if (mRegistrationError != null) {
                // NETWORK_FAILURE shows the no-network dialog only if the device is actually
                // offline. REGISTER_FAILED is counted as a cancel and shows no dialog.
                // UI_NOT_FOUND, UNRECOGNIZED, PARSE_ERROR and any other value show the generic
                // error dialog.
                switch (mRegistrationError) {
                case NETWORK_FAILURE:
                    mMetricsReporter.recordCount(METRIC_SOURCE, Metric.LOGIN_NETWORK_FAILURE, 1L);
                    NoNetworkDialogFragment.createAndShowIfNoNetwork(this);
                    break;
                case REGISTER_FAILED:
                    mMetricsReporter.recordCount(METRIC_SOURCE, Metric.LOGIN_CANCELED, 1L);
                    mBusinessMetricsReporter.recordEvent(METRIC_SOURCE, BusinessMetric.LogInCanceled);
                    break;
                case UNRECOGNIZED:
                    mMetricsReporter.recordCount(METRIC_SOURCE, Metric.LOGIN_UNRECOGNIZED, 1L);
                    ErrorDialogFragment.newGenericErrorInstance().show(getFragmentManager());
                    break;
                case PARSE_ERROR:
                    mMetricsReporter.recordCount(METRIC_SOURCE, Metric.LOGIN_PARSE_ERROR, 1L);
                    ErrorDialogFragment.newGenericErrorInstance().show(getFragmentManager());
                    break;
                case UI_NOT_FOUND:
                    mMetricsReporter.recordCount(METRIC_SOURCE, Metric.LOGIN_UI_NOT_FOUND, 1L);
                    ErrorDialogFragment.newGenericErrorInstance().show(getFragmentManager());
                    break;
                default:
                    Log.w(TAG, "Unrecognized registration error: " + mRegistrationError.mName);
                    ErrorDialogFragment.newGenericErrorInstance().show(getFragmentManager());
                }
            } else if (mIsGenericError) {
                ErrorDialogFragment.newGenericErrorInstance().show(getFragmentManager());
            }
            // Both flags are cleared so each error is reported once. The layout is then rebuilt,
            // which replaces the progress indicator with the sign-in button or the SSO layout.
            mRegistrationError = null;
            mIsGenericError = false;
            initAppropriateSignInLayout(); // reset any UI either way
        }
        // Picks the launch timing label. If onRestart has marked a warm boot, that label is kept.
        // Otherwise it is NO_AUTH_COLD_BOOT_TIME when LaunchStateUtility reports a first boot, and
        // NO_AUTH_COOL_BOOT_TIME if not.
        if (mMetricTimer.stop()) {
            if (!Metric.NO_AUTH_WARM_BOOT_TIME.equals(mMetricTimer.mMetric)) {
                if (LaunchStateUtility.isFirstBoot(getApplicationContext())) {
                    mMetricTimer.mMetric = Metric.NO_AUTH_COLD_BOOT_TIME;
                } else {
                    mMetricTimer.mMetric = Metric.NO_AUTH_COOL_BOOT_TIME;
                }
            }
            mMetricsReporter.recordTiming(METRIC_SOURCE, mMetricTimer.mMetric, mMetricTimer.getElapsedTime(),
                    TimeUnit.MILLISECONDS);
            mMetricTimer.clear();
        }

    }

    /**
     * onRestart runs before onStart and onResume, so the warm label is in place before onResume
     * checks it. Its position relative to super.onRestart() does not change that.
     */
    @Override
    protected void onRestart() {
        // If we have been paused, then we know it is a warm boot
        mMetricTimer.mMetric = Metric.NO_AUTH_WARM_BOOT_TIME;
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the listener leaves the task holding no reference to this activity while it is
        // stopped. onStart sets it again.
        if (mSetUpAccountAsyncTask != null)
            mSetUpAccountAsyncTask.mTaskListener = null;
    }

    @Override
    public void onBackPressed() {
        // A caller that started this activity for a result sees RESULT_CANCELED when the user
        // backs out.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    public void onSignInButtonClicked(View view) {
        if (NoNetworkDialogFragment.createAndShowIfNoNetwork(this))
            return;
        // Hides both entry points and shows progress while the sign-in UI runs. The layout is
        // restored on the next onResume only if an error was recorded.
        findViewById(R.id.sign_in_button).setVisibility(View.GONE);
        findViewById(R.id.sso_layout).setVisibility(View.GONE);
        findViewById(R.id.setup_account_progress).setVisibility(View.VISIBLE);

        // receive callbacks from the async call to authorize
        final Callback signInCallback = new Callback() {
            @Override
            public void onSuccess(final Bundle resultBundle) {
                // LOGIN_COMPLETED is recorded with 0 on success and 1 on error, so the value, not
                // the count name, tells the outcomes apart.
                mMetricsReporter.recordCount(METRIC_SOURCE, Metric.LOGIN_COMPLETED, 0L);
                mBusinessMetricsReporter.recordEvent(METRIC_SOURCE, BusinessMetric.LogInSuccess);
                Log.i(TAG, "Sign-in successful");
                final String directedId = resultBundle.getString("com.amazon.dcp.sso.property.account.acctId");
                onDirectedIdReceived(directedId);
            }

            @Override
            public void onError(final Bundle resultBundle) {
                mMetricsReporter.recordCount(METRIC_SOURCE, Metric.LOGIN_COMPLETED, 1l);
                // error
                final int key = resultBundle.getInt("com.amazon.dcp.sso.ErrorCode");
                final MAPAccountManager.RegistrationError error = MAPAccountManager.RegistrationError.fromValue(key);
                Log.e(TAG, "Sign-in failed with error: " + error.mName);
                // An already-existing account still carries an account id in the bundle, so it
                // continues exactly like a success.
                if (error == MAPAccountManager.RegistrationError.ACCOUNT_ALREADY_EXISTS) {
                    mMetricsReporter.recordCount(METRIC_SOURCE, Metric.LOGIN_ACCOUNT_ALREADY_EXISTS, 1L);
                    // Login succeeded but already existed.
                    final String directedId = resultBundle.getString("com.amazon.dcp.sso.property.account.acctId");
                    onDirectedIdReceived(directedId);
                } else {
                    // Just keep track of this error, to report later
                    mRegistrationError = error;
                }

            }
        };

        mMetricsReporter.recordCount(METRIC_SOURCE, Metric.LOGIN_STARTED, 1L);
        mBusinessMetricsReporter.recordEvent(METRIC_SOURCE, BusinessMetric.LogInWebViewDisplayed);
        Log.i(IdentityManager.TAG, "Launching sign in web view");
        // The device locale is passed so the registration options can match the user's
        // configuration.
        final Bundle registrationOptions = IdentityManager
                .prepareRegistrationOptions(getResources().getConfiguration().locale);
        // Starts the web-view sign-in; its outcome arrives asynchronously through signInCallback.
        mIdentityManager.mMAPAccountManager.registerAccountWithUI(this, SigninOption.WebviewSignin,
                registrationOptions, signInCallback);
    }

    /**
     * The id is stored in shared preferences before it is checked, so a null or empty id is saved
     * and only counted, and the flow still continues. isCloudDriveAccount may throw
     * IllegalStateException; the catch then records whether the stored id was null or merely not
     * null, and sets mIsGenericError so onResume shows a generic error.
     */
    private void onDirectedIdReceived(String directedId) {
        mIdentityManager.addMAPAccountSharedPref(directedId);
        ApplicationScope.getMobileAppTrackerManager().startTracking(this);
        if (directedId == null) {
            Log.e(TAG, "Directed id from MAP is null");
            mMetricsReporter.recordCount(METRIC_SOURCE, Metric.DIRECTED_ID_FROM_BUNDLE_NULL, 1L);
        } else if ("".equals(directedId)) {
            Log.e(TAG, "Directed id from MAP is empty");
            mMetricsReporter.recordCount(METRIC_SOURCE, Metric.DIRECTED_ID_FROM_BUNDLE_EMPTY, 1L);
        }
        // getInstance may return null, in which case the crash-report upload is skipped.
        final CrashDetectionHelper crashDetectionHelper = CrashDetectionHelper.getInstance();
        if(crashDetectionHelper != null){
            crashDetectionHelper.uploadCrashReportAsync();
        }
        try {
            if (!mIdentityManager.isCloudDriveAccount()) {
                // The setup task is created and executed inside runOnUiThread because AsyncTask
                // must be started from the main thread, and the sign-in callback gives no
                // guarantee of which thread it runs on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSetUpAccountAsyncTask = new SetupAccountAsyncTask();
                        mSetUpAccountAsyncTask.setListener(SignInActivity.this);
                        mSetUpAccountAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
            } else {
                finishSignIn();
            }
        } catch (IllegalStateException ise) {
            // record which of the two conditions caused the failure
            final Metric errorMetric;
            if (mIdentityManager.getMAPAccountSharedPref() == null) {
                errorMetric = Metric.DIRECTED_ID_FROM_SHARED_PREF_NULL;
            } else {
                errorMetric = Metric.DIRECTED_ID_FROM_SHARED_PREF_EMPTY;
            }
            Log.e(TAG, "Error getting the directed id from shared pref. Recording metric:" + errorMetric.name());
            mMetricsReporter.recordCount(METRIC_SOURCE, errorMetric, 1L);
            mIsGenericError = true;
        }
    }

    /**
     * Runs the same set-up-or-finish decision as onDirectedIdReceived, but directly on the UI
     * thread and without catching IllegalStateException. Offline, it only shows the no-network
     * dialog.
     */
    public void onSsoContinueButtonClicked(final View view) {
        Log.d(TAG, "#onSsoContinuebuttonClicked - create Cloud Drive acct and launch MainActivity");
        if (NoNetworkDialogFragment.createAndShowIfNoNetwork(this))
            return;
        if (!mIdentityManager.isCloudDriveAccount()) {
            mSetUpAccountAsyncTask = new SetupAccountAsyncTask();
            mSetUpAccountAsyncTask.setListener(this);
            mSetUpAccountAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            finishSignIn();
        }
    }

    @Override
    public final void onProgress(float percentComplete) {
        // progress is not shown
    }

    @Override
    public final void onResult(Object result) {
        // The task's result is unboxed here, so a null result would throw a NullPointerException.
        Boolean isTermsOfUseAccepted = (Boolean) result;
        if (isTermsOfUseAccepted) {
            // Saves a per-account true flag under the key from getKeyForAccount("is_cd_account").
            // apply() writes it asynchronously, before finishSignIn runs.
            mIdentityManager.mSharedPrefs.edit()
                    .putBoolean(mIdentityManager.getKeyForAccount("is_cd_account"), true).apply();
            finishSignIn();
        } else {
            // When setup fails, the SSO layout returns so the user can tap continue again, and a
            // generic error is shown.
            displaySsoLayout();
            ErrorDialogFragment.newGenericErrorInstance().show(getFragmentManager());
        }
    }

    /**
     * Called when we have a successfully signed in. Depending on the
     * "start_main_activity" extra of the starting intent, we either start the
     * {@link MainActivity} or pass a RESULT_OK before finishing.
     */
    final void finishSignIn() {
        // Reports the preload metric and resets customer-engagement state before leaving the
        // sign-in screen.
        PreloadTracker.reportPreloadMetric();
        CustomerEngagement.reset();
        final boolean startMainActivity = getIntent().getBooleanExtra("start_main_activity", false);
        if (startMainActivity) {
            final Intent main = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task, removing this
            // activity and anything beneath it, so Back from MainActivity cannot return here.
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(main);
            finish();
        } else {
            // Without the start_main_activity extra, the caller just receives RESULT_OK and
            // decides what comes next.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Offline, this shows only the no-network dialog and records nothing. Otherwise the sign-out
     * confirmation is shown and the account-change metrics are recorded.
     */
    @SuppressWarnings("unused")
    /** Called when we get an SsoSignOut click from the XML */
    public void onSsoSignOutClicked(View view) {
        if (NoNetworkDialogFragment.createAndShowIfNoNetwork(this))
            return;
        // Show alert to sign out
        SignOutDialogFragment.newInstance().show(getFragmentManager(), null);
        mMetricsReporter.recordCount(METRIC_SOURCE, Metric.LOGIN_SSO_CHANGE_ACCOUNT, 1L);
        mBusinessMetricsReporter.recordEvent(METRIC_SOURCE, BusinessMetric.DifferentAccountSignIn);
    }

    /**
     * Builds and runs the setupAccount call from the operation factory's parts. The request is
     * serialized by SinglePartPostRequestWriter and POSTed to the "account" metadata endpoint
     * path. call() runs synchronously on the background thread. The result is true only when the
     * call finishes without CloudDriveException or InterruptedException; those two return false,
     * and any other exception is not caught here.
     */
    private class SetupAccountAsyncTask extends ListenableTask {

        /**
         * Accepts terms of use and returns whether we have successfully accepted
         * or not
         */
        @Override
        protected Boolean doInBackground(Object... nothing) {
            final MixtapePersistClient client = ApplicationScope.getCloudDriveServiceClient();
            final SetupAccountRequest request = new SetupAccountRequest();
            // Sends the fixed terms-of-use value "1.0.0" with the request.
            request.termsOfUse = "1.0.0";
            try {
                final ExtendedOperationFactory operationFactory = client.mOperationFactory;
                AssertUtils.assertNotNull(request, "The request cannot be null.");
                final SinglePartPostRequestWriter writer = new SinglePartPostRequestWriter<>(request,
                        SetupAccountRequestSerializer.INSTANCE);
                final RequestPathGenerator.RequestPath path = operationFactory.mRequestPathGenerator
                        .createMetaDataEndpointRequestPath("account");
                // The value returned by call() is discarded; reaching the next line without an
                // exception is what counts as success.
                new CloudDriveBodyOperation<>(operationFactory, operationFactory.mClientConfiguration,
                        operationFactory.mAccountConfiguration, operationFactory.mSourceInfoGenerator, writer, null,
                        path, "POST", "setupAccount", operationFactory.mMetricListener, request.getClass()).call();
                // TOU_ACCEPTED_SUCCESS is recorded with 0 for success and with 1 on either failure
                // path.
                mMetricsReporter.recordCount(METRIC_SOURCE, Metric.TOU_ACCEPTED_SUCCESS, 0L);
                mBusinessMetricsReporter.recordEvent(METRIC_SOURCE, BusinessMetric.TOUAutoAccept);
                Log.d(TAG, "Terms of use accepted");
                return true;
            } catch (CloudDriveException e) {
                Log.e(TAG, "Failed to accept terms of use", e);
                mMetricsReporter.recordCount(METRIC_SOURCE, Metric.TOU_ACCEPTED_SUCCESS, 1l);
            } catch (InterruptedException e) {
                Log.e(TAG, "Failed to accept terms of use", e);
                mMetricsReporter.recordCount(METRIC_SOURCE, Metric.TOU_ACCEPTED_SUCCESS, 1l);
            }

            return false;
        }
    }

    /**
     * Shared by the registered-account branch and by onResult after a failed setup.
     */
    private void displaySsoLayout() {
        findViewById(R.id.sign_in_button).setVisibility(View.GONE);
        findViewById(R.id.sso_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.setup_account_progress).setVisibility(View.GONE);
    }

    @Override
    /** {@inheritDoc} */
    public final void onCustomerEmailFetched(final String customerEmail) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final TextView emailTV = (TextView) findViewById(R.id.sso_email_text);
                emailTV.setText(customerEmail);
            }

        });
        FetchCustomerEmailService.removeListener(SignInActivity.this);
    }

    /**
     * An AsyncTask to fetch the email from the customers account. This extsts
     * in order to prevent getting an accessToken synchronously through the
     * {@link IdentityManager} which can deadlock.
     */
    final class GetCustomerEmailTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... args) {
            return fetchCustomerEmail();
        }

        /**
         * Prepares an intent and sends it to the FetchCustomerEmailService so
         * that the email can be fetched.
         */
        private Void fetchCustomerEmail() {

            // Any failure getting the token leaves it null, and the service is still started with
            // a null EXTRA_TOKEN.
            String accessToken = null;
            try {
                accessToken = mIdentityManager.getAccessToken();
            } catch (IdentityManager.NoAccessTokenException nate) {
                Log.d(TAG, "FetchAccountInfoForSignIn: No Access Token");
            } catch (Exception e) {
                Log.e(TAG, "FetchAccountInfoForSignIn: IdentityManager#getAccessToken exception", e);
            }

            // The listener is registered before startService, so the service cannot report an
            // email before this activity is listening.
            FetchCustomerEmailService.addListener(SignInActivity.this);

            final Intent fetchEmailIntent = new Intent(SignInActivity.this, FetchCustomerEmailService.class);
            fetchEmailIntent.putExtra("EXTRA_TOKEN", accessToken);
            startService(fetchEmailIntent);

            return null;
        }
    }
}
