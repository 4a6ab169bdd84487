package com.amazon.identity.auth.device.cbl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.identity.auth.device.callback.ResultCallback;
import com.amazon.identity.auth.device.storage.KeyValueStorage;
import com.amazon.identity.auth.device.utils.AppLog;

/**
 * Stores one code pair under "cbl_storage" and reuses it until it is about to expire.
 */
public class CblCodeStore {
    private static final String TAG = CblCodeStore.class.getSimpleName();

    public static final class CodePair {
        public final String publicCode;
        public final String privateCode;
        public final long remainingMillis;
        public final long pollingInterval;

        CodePair(final String publicCode, final String privateCode, final long expiresAtMillis, final long pollingInterval) {
            this.publicCode = publicCode;
            this.privateCode = privateCode;
            // Fixed when the pair is built: an expiry of now plus 300000 ms gives 300000, and the
            // value does not shrink afterwards.
            this.remainingMillis = expiresAtMillis - System.currentTimeMillis();
            this.pollingInterval = pollingInterval;
        }
    }

    /**
     * Tries to load the stored code pair from storage.
     * Null is returned if the pair doesn't exist or is already expired.
     *
     * @param context The context to try to load the codes from.
     */
    public static CodePair loadStoredCodePair(final Context context) {
        final KeyValueStorage storage = new KeyValueStorage(context, "cbl_storage");
        final String publicCode = storage.getString("public_code");
        final String privateCode = storage.getString("private_code");
        final long expiresAtMillis = storage.getLong("expires_at");
        final long pollingInterval = storage.getLong("polling_interval");
        // A zero expiry or zero polling interval counts as no stored pair, the same as an empty
        // code.
        if (TextUtils.isEmpty(publicCode) || TextUtils.isEmpty(privateCode) || expiresAtMillis == 0 || pollingInterval == 0) {
            AppLog.i(TAG, "Cannot find existing code pair in storage");
            return null;
        }
        // A negative expiry returns null without clearing storage.
        if (expiresAtMillis > 0) {
            // The stored pair is only reused if it stays valid for at least another minute.
            if (expiresAtMillis > System.currentTimeMillis() + 60000) {
                AppLog.i(TAG, "Returning already existing public code");
                return new CodePair(publicCode, privateCode, expiresAtMillis, pollingInterval);
            } else {
                // Clears the whole store, so a pair within a minute of expiry is dropped and the
                // next load reports none.
                storage.clear();
            }
        }
        return null;
    }

    /**
     * Creates a new ResultCallback that wraps the given result callback.
     * It will also clear the storage of the CBL data on success.
     */
    public static ResultCallback wrapWithClear(final Context context, final ResultCallback callback) {
        return new ResultCallback() {
            @Override
            public final void onSuccess(Bundle resultBundle) {
                // The base handling runs before storage is cleared and before the wrapped callback
                // sees the result.
                super.onSuccess(resultBundle);
                AppLog.i(TAG, "Register with link code was successful. Clearing the cbl data in MAP");
                // Storage is cleared only on success; on error the pair stays and can be reused by
                // the next load while still valid.
                new KeyValueStorage(context, "cbl_storage").clear();
                callback.onSuccess(resultBundle);
            }

            @Override
            public final void onError(Bundle errorBundle) {
                super.onError(errorBundle);
                AppLog.i(TAG, "Register with link code was not successful.");
                callback.onError(errorBundle);
            }
        };
    }
}
