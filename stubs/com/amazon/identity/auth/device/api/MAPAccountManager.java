// Stand-in for the sign-in service SDK's account manager (the real sign-in service can't be had).
// It keeps one registered account per device in a SharedPreferences file of the app, registers a
// new account at once when asked to sign in with UI (no UI is shown), and sends the account-changed
// broadcast on each change. Tests may pre-register an account or make the next registration fail.
package com.amazon.identity.auth.device.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class MAPAccountManager {
    static final String PREFS = "map_standin_accounts";
    static final String KEY_ACCOUNT = "account";
    public static final String ACCOUNT_CHANGED_ACTION = "com.amazon.dcp.sso.action.account.changed";
    static final String KEY_ACCOUNT_ID = "com.amazon.dcp.sso.property.account.acctId";
    static final String KEY_ERROR_CODE = "com.amazon.dcp.sso.ErrorCode";
    static final String KEY_ERROR_MESSAGE = "com.amazon.dcp.sso.ErrorMessage";

    private static RegistrationError sNextRegistrationError;

    private final Context mContext;

    public enum RegistrationError {
        NETWORK_FAILURE(1, "NetworkFailure"),
        REGISTER_FAILED(2, "RegisterFailed"),
        UNRECOGNIZED(3, "Unrecognized"),
        PARSE_ERROR(4, "ParseError"),
        UI_NOT_FOUND(5, "UINotFound"),
        ACCOUNT_ALREADY_EXISTS(6, "AccountAlreadyExists");

        public final int mValue;
        public final String mName;

        RegistrationError(int value, String name) {
            mValue = value;
            mName = name;
        }

        /** Never null: an unknown value gives UNRECOGNIZED. */
        public static RegistrationError fromValue(int value) {
            for (RegistrationError error : values()) {
                if (error.mValue == value) {
                    return error;
                }
            }
            return UNRECOGNIZED;
        }
    }

    public MAPAccountManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Test hook: the next registerAccountWithUI reports this error (ACCOUNT_ALREADY_EXISTS also registers). */
    public static synchronized void failNextRegistration(RegistrationError error) {
        sNextRegistrationError = error;
    }

    /** Test hook: the device already holds this account, as after an earlier sign-in. */
    public static void preRegisterAccount(Context context, String accountId) {
        prefs(context).edit().putString(KEY_ACCOUNT, accountId).commit();
    }

    private static synchronized RegistrationError takeNextRegistrationError() {
        final RegistrationError error = sNextRegistrationError;
        sNextRegistrationError = null;
        return error;
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static boolean isRegistered(Context context, String accountId) {
        return accountId != null && accountId.equals(prefs(context).getString(KEY_ACCOUNT, null));
    }

    /** @return the registered account's directed id, or null. */
    public String getAccount() {
        return prefs(mContext).getString(KEY_ACCOUNT, null);
    }

    public void registerAccountWithUI(Activity activity, SigninOption option, Bundle options, Callback callback) {
        final RegistrationError error = takeNextRegistrationError();
        String account = getAccount();
        if (error != null && error != RegistrationError.ACCOUNT_ALREADY_EXISTS) {
            callback.onError(errorBundle(error.mValue, "Registration failed: " + error.mName));
            return;
        }
        if (account == null) {
            account = "acct-" + UUID.randomUUID().toString().replace("-", "");
            prefs(mContext).edit().putString(KEY_ACCOUNT, account).commit();
            sendAccountChanged();
        }
        if (error != null) {
            final Bundle bundle = errorBundle(error.mValue, "Account already exists");
            bundle.putString(KEY_ACCOUNT_ID, account);
            callback.onError(bundle);
        } else {
            final Bundle result = new Bundle();
            result.putString(KEY_ACCOUNT_ID, account);
            callback.onSuccess(result);
        }
    }

    public void deregisterAccount(String accountId, Callback callback) {
        if (!isRegistered(mContext, accountId)) {
            callback.onError(errorBundle(RegistrationError.UNRECOGNIZED.mValue, "No such account: " + accountId));
            return;
        }
        prefs(mContext).edit().remove(KEY_ACCOUNT).commit();
        sendAccountChanged();
        final Bundle result = new Bundle();
        result.putString(KEY_ACCOUNT_ID, accountId);
        callback.onSuccess(result);
    }

    static Bundle errorBundle(int code, String message) {
        final Bundle bundle = new Bundle();
        bundle.putInt(KEY_ERROR_CODE, code);
        bundle.putString(KEY_ERROR_MESSAGE, message);
        return bundle;
    }

    private void sendAccountChanged() {
        mContext.sendBroadcast(new Intent(ACCOUNT_CHANGED_ACTION).setPackage(mContext.getPackageName()));
    }
}
