/*
 * Decides whether the campaign splash check should run and, if so, runs it as a background task
 * under a time limit. isCampaignCheckNeeded requires a registered cloud drive account and more
 * than five minutes since the "last_campaign_refresh" time in the user preferences, which
 * fetchSplash writes. The task calls the account/splash endpoint off the main thread. Back on the
 * main thread, it shows a CampaignDialogFragment when the top activity is a live MainActivity.
 */
package com.amazon.drive.campaign;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.clouddrive.exceptions.CloudDriveException;
import com.amazon.clouddrive.extended.AmazonCloudDriveExtendedClient;
import com.amazon.clouddrive.extended.model.GetSplashRequest;
import com.amazon.clouddrive.extended.model.GetSplashResponse;
import com.amazon.clouddrive.extended.model.deserializer.GetSplashResponseDeserializer;
import com.amazon.clouddrive.internal.CloudDriveMethodOperation;
import com.amazon.clouddrive.internal.ExtendedOperationFactory;
import com.amazon.clouddrive.internal.RequestPathGenerator;
import com.amazon.clouddrive.internal.RequestPropertyWriterImpl;
import com.amazon.clouddrive.utils.AssertUtils;
import com.amazon.drive.activity.CampaignDialogFragment;
import com.amazon.drive.activity.MainActivity;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.application.DriveApplication;
import com.amazon.drive.identity.IdentityManager;
import com.amazon.drive.util.Optional;
import com.amazon.drive.util.TimeOutThread;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class CampaignManager {

    /**
     * Five minutes, or 300000 ms. This is the minimum gap between splash fetches, measured against
     * the stored "last_campaign_refresh" time.
     */
    private static final long REFRESH_CAMPAIGN_THRESHOLD = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);

    /**
     * Twenty seconds, or 20000 ms. It is given to TimeOutThread.runWithTimeout as the limit for
     * the whole check.
     */
    public static final long CHECK_AND_DISPLAY_CAMPAIGN_TIME_OUT =
            TimeUnit.MILLISECONDS.convert(20, TimeUnit.SECONDS);

    public static boolean isCampaignCheckNeeded() {
        IdentityManager identityManager = ApplicationScope.getIdentityManager();

        // A missing preference reads as 0, so the gap equals the current epoch time and a first
        // check passes. For example, a refresh at 1000000 with now at 1200000 gives a gap of
        // 200000, which is not above 300000, so no check runs.
        return identityManager.isAccountRegistered()
               && identityManager.isCloudDriveAccount()
               && (System.currentTimeMillis() - ApplicationScope.getUserSpecificSharedPreferences()
                       .getLong("last_campaign_refresh", 0)) > REFRESH_CAMPAIGN_THRESHOLD;
    }

    public static void checkForCampaignAsync() {

        Optional<Object> listener = Optional.absent();
        // The start time taken here goes through the task to CampaignDialogFragment.newInstance.
        TimeOutThread.runWithTimeout(new CheckForCampaignTask(System.currentTimeMillis(), listener),
                                     CHECK_AND_DISPLAY_CAMPAIGN_TIME_OUT);
    }

    static class CheckForCampaignTask extends AsyncTask<Object, Void, GetSplashResponse> {

        private static final String TAG = CheckForCampaignTask.class.toString();

        private final AmazonCloudDriveExtendedClient mClient;
        private final Optional<Object> mListener;
        private final long mStartTime;

        private CheckForCampaignTask(long startTime, Optional<Object> listener) {
            mStartTime = startTime;
            mListener = listener;
            // The client is read from ApplicationScope once, when the task is built on the calling
            // thread.
            mClient = ApplicationScope.getCloudDriveServiceClient();
        }

        @Override
        protected GetSplashResponse doInBackground(Object[] params) {
            return fetchSplash();
        }

        @Override
        protected void onPostExecute(GetSplashResponse getSplashResponse) {

            // A null response, from a failed request, or an empty url means there is nothing to
            // show, so the flow ends without a dialog.
            if (getSplashResponse == null || TextUtils.isEmpty(getSplashResponse.url)) {
                notifyListener();
                return;
            }

            String splashId = getSplashResponse.splashId;
            String url =  getSplashResponse.url;

            DriveApplication application = (DriveApplication) ApplicationScope.mContext;

            // fromNullable covers the case where the holder exists but its get() returns null.
            // Both that case and a null holder become absent.
            Optional<Activity> activity =
                    application.mActivityLifecycleCallbacks.mPreSavedInstanceStateTopActivity != null
                            ? Optional.fromNullable(application.mActivityLifecycleCallbacks.mPreSavedInstanceStateTopActivity.get())
                            : Optional.<Activity>absent();

            // The dialog is shown only on a MainActivity that is present and not destroyed. Any
            // other case falls through to an immediate notifyListener.
            if (activity.mHasValue && !activity.get().isDestroyed()
                && activity.get() instanceof MainActivity) {
                CampaignDialogFragment newFragment = CampaignDialogFragment.newInstance(splashId, url, mStartTime);
                // notifyListener is tied to the dialog's dismissal, so when a dialog is shown,
                // completion is reported only after the user closes it.
                newFragment.mListener = Optional.fromNullable(new CampaignDialogFragment.CampaignDialogListener() {
                            @Override
                            public void onDismiss() {
                                notifyListener();
                            }
                        });
                FragmentManager fragmentManager = activity.get().getFragmentManager();
                newFragment.show(fragmentManager, null);
            } else {
                notifyListener();
            }
        }

        @Override
        protected void onCancelled() {
            if (mListener.mHasValue) {
                mListener.get();
            }
        }

        final void notifyListener() {
            if (mListener.mHasValue) {
                mListener.get();
            }
        }

        private GetSplashResponse fetchSplash() {

            SharedPreferences sharedPrefs = ApplicationScope.getUserSpecificSharedPreferences();
            // The time is stored before the request is sent. A fetch that fails or runs long still
            // counts as a refresh, which blocks another check for five minutes.
            sharedPrefs.edit().putLong("last_campaign_refresh", System.currentTimeMillis()).apply();

            GetSplashResponse getSplashResponse = null;

            try {
                GetSplashRequest request = new GetSplashRequest();
                request.deviceType = "DEVICE_TYPE_PLACEHOLDER";
                Locale locale = Locale.getDefault();
                // The language and country are joined with a hyphen, so an English United States
                // default gives "en-US". This value is sent as the Accept-Language header.
                request.language = locale.getLanguage() + "-" + locale.getCountry();
                ExtendedOperationFactory operationFactory = mClient.mOperationFactory;
                AssertUtils.assertNotNull(request, "The request cannot be null.");
                RequestPathGenerator.RequestPath path =
                        operationFactory.mRequestPathGenerator.createMetaDataEndpointRequestPath("account/splash");
                // The deviceType query parameter is added only when the value is non-null and
                // non-empty.
                if (request.deviceType != null && !request.deviceType.isEmpty()) {
                    path.addParameter("deviceType", request.deviceType);
                }
                RequestPropertyWriterImpl propertyWriter = new RequestPropertyWriterImpl();
                propertyWriter.setRequestProperty("Accept-Language", request.language);
                // The operation runs synchronously on the background thread, and its deserialized
                // result is cast to GetSplashResponse.
                getSplashResponse = (GetSplashResponse) new CloudDriveMethodOperation<>(operationFactory,
                        operationFactory.mClientConfiguration, operationFactory.mAccountConfiguration,
                        operationFactory.mSourceInfoGenerator, "GET", path, propertyWriter,
                        GetSplashResponseDeserializer.INSTANCE, "getSplash", operationFactory.mMetricListener,
                        request.getClass()).call();
            } catch (CloudDriveException|InterruptedException e) {
                // Errors are logged and not rethrown, so null is returned, and onPostExecute
                // treats null as no campaign.
                Log.e(TAG, "Error occurred fetching campaign", e);
            }

            return getSplashResponse;
        }
    }
}
