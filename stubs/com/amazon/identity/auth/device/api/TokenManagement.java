// Stand-in for the sign-in service SDK's token API (the real sign-in service can't be had). The
// access token of a registered account A is "token-" + A, which the storage service stand-in accepts.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.storage.y;

import java.util.concurrent.ExecutionException;

public class TokenManagement {
    static final String ACCESS_TOKEN_TYPE = "com.amazon.dcp.sso.token.oauth.amazon.access_token";

    private final Context mContext;

    public TokenManagement(Context context) {
        mContext = context;
    }

    /** Answers at once; the returned future holds a Bundle with the token under "value_key". */
    public TokenFuture getToken(String accountId, String key, Bundle options, Callback callback) {
        final Bundle result;
        final boolean ok = MAPAccountManager.isRegistered(mContext, accountId)
                && y.C(mContext.getPackageName(), ACCESS_TOKEN_TYPE).equals(key);
        if (ok) {
            result = new Bundle();
            result.putString("value_key", tokenFor(accountId));
        } else {
            result = MAPAccountManager.errorBundle(MAPAccountManager.RegistrationError.UNRECOGNIZED.mValue,
                    "No token " + key + " for account " + accountId);
        }
        if (callback != null) {
            if (ok) {
                callback.onSuccess(result);
            } else {
                callback.onError(result);
            }
        }
        return new TokenFuture(ok, result);
    }

    static String tokenFor(String accountId) {
        return "token-" + accountId;
    }

    public static final class TokenFuture {
        private final boolean mSuccess;
        private final Bundle mResult;

        TokenFuture(boolean success, Bundle result) {
            mSuccess = success;
            mResult = result;
        }

        public Bundle get() throws InterruptedException, ExecutionException, MAPCallbackErrorException {
            if (!mSuccess) {
                throw new MAPCallbackErrorException(mResult);
            }
            return mResult;
        }
    }
}
