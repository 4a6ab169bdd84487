// Stand-in for the sign-in service SDK's SubAuthenticatorBase (sign-in service machinery, not to be had): the base of a
// sub-authenticator service. The stand-in's binder answers no calls.
package com.amazon.identity.auth.accounts;

import android.accounts.Account;
import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.amazon.dcp.sso.IAmazonAccountAuthenticator;
import com.amazon.dcp.sso.ISubAuthenticatorResponse;

public abstract class SubAuthenticatorBase {
    public final Authenticator authenticator = new Authenticator();

    public SubAuthenticatorBase(Context context) {
    }

    public abstract void getAuthToken2(ISubAuthenticatorResponse response, Account account, String tokenType,
                                       Bundle options, IAmazonAccountAuthenticator authenticator);

    public abstract void updateAuthToken2(ISubAuthenticatorResponse response, Account account, String tokenType,
                                          Bundle options, IAmazonAccountAuthenticator authenticator);

    public abstract void getAccountRemovalAllowed2(ISubAuthenticatorResponse response, Account account);

    public static final class Authenticator {
        private final Binder mBinder = new Binder();

        public IBinder asBinder() {
            return mBinder;
        }
    }
}
