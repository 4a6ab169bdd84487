/*
 * A bound service that initializes MAP, then builds an anonymous SubAuthenticatorBase whose three
 * callbacks split the Account into its type and name and forward them to a
 * SubAuthenticatorDelegate. Binding returns the binder of that object's authenticator, so remote
 * callers reach these overrides through it.
 */
package com.amazon.identity.auth.accounts;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.amazon.dcp.sso.IAmazonAccountAuthenticator;
import com.amazon.dcp.sso.ISubAuthenticatorResponse;
import com.amazon.identity.auth.device.api.MAPInit;

public class MAPSubAuthenticatorService extends Service {

    private SubAuthenticatorBase subAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize MAP before the sub-authenticator is created
        MAPInit.getInstance(this).initialize();

        subAuthenticator = new SubAuthenticatorBase(this) {

            // Creates the delegate on the first callback; the method is synchronized so that
            // concurrent binder calls share one instance.
            private synchronized SubAuthenticatorDelegate getDelegate() {
                if (delegate == null) {
                    delegate  = SubAuthenticatorDelegate.getInstance(MAPSubAuthenticatorService.this);
                }
                return delegate;
            }
            private SubAuthenticatorDelegate delegate;

            @Override
            public final void getAuthToken2(ISubAuthenticatorResponse subAuthResponse,
                                            Account account, String tokenType,
                                            Bundle options,
                                            IAmazonAccountAuthenticator authenticator) {
                // The delegate takes the account type and name as separate strings rather than the
                // Account itself.
                getDelegate().getAuthToken(subAuthResponse, account.type, account.name, tokenType, options, authenticator);
            }

            @Override
            public final void updateAuthToken2(ISubAuthenticatorResponse subAuthResponse,
                                               Account account,
                                               String tokenType, Bundle options,
                                               IAmazonAccountAuthenticator authenticator) {
                getDelegate().updateAuthToken(subAuthResponse, account.type, account.name, tokenType, options, authenticator);
            }

            @Override
            public final void getAccountRemovalAllowed2(ISubAuthenticatorResponse subAuthResponse,
                                                        Account account) {
                getDelegate().getAccountRemovalAllowed(subAuthResponse, account.type, account.name);
            }
        };
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // onCreate runs before onBind, so subAuthenticator has already been assigned here.
        return subAuthenticator.authenticator.asBinder();
    }
}
