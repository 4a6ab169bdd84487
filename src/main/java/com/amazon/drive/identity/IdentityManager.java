/*
 * Keeps a copy of the signed-in MAP account's directed ID in SharedPreferences under "map_account"
 * and supplies OAuth access tokens to two metrics OAuthHelper interfaces. Other code reads the
 * stored copy rather than asking MAP each time, so updateAccount re-syncs it on a background
 * AsyncTask; the constructor, the account-change broadcast and sign-out all call it. Per-account
 * preference keys are built by prefixing the stored ID. It also builds the option Bundle for the
 * sign-in portal from a Locale.
 */
package com.amazon.drive.identity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.client.metrics.transport.OAuthHelper;
import com.amazon.drive.util.DeviceUtil;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.identity.auth.device.storage.y;

import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class IdentityManager implements OAuthHelper, com.amazon.device.utils.OAuthHelper {

    public static final String TAG = IdentityManager.class.toString();
    private static final String METRIC_TAG = IdentityManager.class.getSimpleName();

    public final MAPAccountManager mMAPAccountManager;
    private final TokenManagement mTokenManagement;
    private final String mPackageName;

    public SharedPreferences mSharedPrefs;

    /**
     * Ends by starting an account sync, but that runs asynchronously, so reads made right after
     * construction may still see the previously stored account.
     */
    public IdentityManager(MAPAccountManager mapAccountManager,
                           SharedPreferences sharedPrefs,
                           TokenManagement tokenManagement,
                           String packageName) {
        mMAPAccountManager = mapAccountManager;
        mTokenManagement = tokenManagement;
        mSharedPrefs = sharedPrefs;
        mPackageName = packageName;
        updateAccount();
    }

    public final void updateAccount() {
        new AccountUpdater().execute();
    }

    /**
     * @return true if a MAP account has been registered
     */
    public final boolean isAccountRegistered() {
        // Reads only the stored copy, so it can disagree with MAP until the background sync
        // started by updateAccount has finished.
        return getMAPAccountSharedPref() != null;
    }

    /**
     * @return a directedID
     */
    public final String getMAPAccountSharedPref() {
        return mSharedPrefs.getString("map_account", null);
    }

    /**
     * Nest the key to be associated with the MAP account given a sharedPrefKey
     *
     * @param sharedPrefKey the key to nest
     * @return a nested key for use in SharedPreferences
     * @throws IllegalArgumentException if sharedPrefKey is empty
     * @throws IllegalStateException    if account name is empty
     */
    public final String getKeyForAccount(String sharedPrefKey) {
        if (TextUtils.isEmpty(sharedPrefKey)) {
            throw new IllegalArgumentException(
                    "#getKeyForAccount sharedPrefKey must not be empty");
        }
        // Both the null and the empty-string case end here, which is why isCloudDriveAccount
        // throws when no account is stored.
        final String account = getMAPAccountSharedPref();
        if (TextUtils.isEmpty(account)) {
            // account name can't be empty
            throw new IllegalStateException(
                    "#getKeyForAccount account name cannot be empty");
        }

        // For example, a stored ID of "abc" and the key "is_cd_account" give "abc_is_cd_account",
        // so each account's values stay apart in one preferences file.
        return account + "_" + sharedPrefKey;
    }

    /**
     * Persist account in SharedPreferences
     *
     * @param account an account name
     */
    public final void addMAPAccountSharedPref(String account) {
        mSharedPrefs.edit().putString("map_account", account).apply();
    }

    /**
     * @return true if the associated account is a CD account
     */
    public final boolean isCloudDriveAccount() {
        // Defaults to false when the flag was never written for this account, and throws
        // IllegalStateException when no account is stored at all.
        return mSharedPrefs.getBoolean(getKeyForAccount("is_cd_account"), false);
    }

    @Override
    public final String getAccessToken() throws NoAccessTokenException, InterruptedException, ExecutionException, MAPCallbackErrorException {

        // Unlike isAccountRegistered, this asks MAP directly, so it doesn't depend on the stored
        // copy being current.
        String directedId = mMAPAccountManager.getAccount();
        if (TextUtils.isEmpty(directedId)) {
            throw new NoAccessTokenException("Cannot get access token");
        }

        String tokenKey = y.C(mPackageName, "com.amazon.dcp.sso.token.oauth.amazon.access_token");

        // Waits for the token result with get(), so the calling thread stalls until MAP answers;
        // an interrupted wait or a failed request surfaces as the declared InterruptedException or
        // ExecutionException.
        return ((Bundle) mTokenManagement.getToken(directedId, tokenKey, null, null).get()).getString("value_key");
    }


    public class NoAccessTokenException extends Exception {
        NoAccessTokenException(String detailMessage) {
            super(detailMessage);
        }
    }

    /*
    Async job that syncs the stored account name with MAP off the main thread
     */
    private final class AccountUpdater extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            // Runs in doInBackground, off the main thread.
            final String account = mMAPAccountManager.getAccount();
            // clear the stored account if there is none, otherwise store it
            if (account == null) {
                // Removing the key rather than writing null makes isAccountRegistered report
                // false.
                mSharedPrefs.edit().remove("map_account").apply();
            } else {
                addMAPAccountSharedPref(account);
            }
            return null;
        }
    }

    public interface OnSignOutListener {
        void onSignOutSuccess();

        void onSignOutFailure();
    }

    public static Bundle prepareRegistrationOptions(Locale locale) {
        final Bundle authPortalOptions = new Bundle();
        authPortalOptions.putString("pageId", "amzn_device_common_light");
        authPortalOptions.putString("language", locale.toString());

        final Bundle options = new Bundle();
        // Only devices outside the Amazon platform get an explicit portal domain and association
        // handle; Amazon devices get just the page ID and language.
        if (!DeviceUtil.IS_AMAZON_DEVICE) {
            final String country = locale.getCountry();
            // For Locale.US the country "US" matches neither "CN" nor "JP", so it falls through to
            // amazon.com and, below, amzn_clouddrive_files_us; language is stored as "en_US".
            final String domain = "CN".equals(country)
                    ? "amazon.cn" : "JP".equals(country)
                    ? "amazon.co.jp" : "amazon.com";
            options.putString("com.amazon.identity.ap.domain", domain);
            final String assocHandle = "CN".equals(country)
                    ? "amzn_clouddrive_files_cn" : "JP".equals(country)
                    ? "amzn_clouddrive_files_jp" : "amzn_clouddrive_files_us";
            authPortalOptions.putString("openid.assoc_handle", assocHandle);
        }
        options.putBundle("com.amazon.identity.ap.request.parameters", authPortalOptions);
        return options;
    }
}
