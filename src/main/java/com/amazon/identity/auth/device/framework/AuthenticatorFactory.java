/*
 * Creates AuthRequestFactory instances for a named account, each signing with that account's
 * credentials looked up from the stored Context.
 */
package com.amazon.identity.auth.device.framework;

import android.content.Context;

import com.amazon.identity.auth.device.credentials.CredentialsManager;
import com.amazon.identity.kcpsdk.auth.AuthRequestFactory;
import com.amazon.identity.kcpsdk.auth.AuthRequestFactoryInterface;
import com.amazon.identity.kcpsdk.auth.RequestSigner;

public final class AuthenticatorFactory {
    public final Context mContext;

    public AuthenticatorFactory(Context context) {
        this.mContext = context;
    }

    /**
     * Unlike AuthConnectionFactory, the credentials are not checked here, and a fresh signer is
     * built on every call.
     */
    public final AuthRequestFactoryInterface createAuthenticator(String account, AuthListener authListener) {
        return new AuthRequestFactory(this.mContext, new RequestSigner(CredentialsManager.getForAccount(this.mContext, account)), authListener);
    }
}
