/*
 * Account authenticator for a sync account that holds no credentials. Adding an account and
 * confirming credentials return null. Editing properties, getting an auth token or its label,
 * updating credentials and checking features all throw UnsupportedOperationException. No state is
 * kept beyond what AbstractAccountAuthenticator holds.
 */
package com.amazon.mixtape.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

/**
 * The authenticator of the sync account. The sync account carries no credentials (the storage
 * client signs its own requests), so every operation is refused or answers nothing.
 */
public class MixtapeNoOpAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Only hands the context to AbstractAccountAuthenticator.
     */
    public MixtapeNoOpAuthenticator(final Context context) {
        super(context);
    }

    @Override
    public Bundle editProperties(final AccountAuthenticatorResponse response, final String accountType) {
        // AbstractAccountAuthenticator's binder transport catches this exception and reports it to
        // the calling account manager as an unsupported-operation error, not as a crash.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(final AccountAuthenticatorResponse response, final String accountType,
                             final String authTokenType, final String[] requiredFeatures, final Bundle options) {
        // Under the AbstractAccountAuthenticator contract, a null bundle means the result is to
        // come through the response object, which this method leaves unused. No account is created
        // here.
        return null;
    }

    @Override
    public Bundle confirmCredentials(final AccountAuthenticatorResponse response, final Account account,
                                     final Bundle options) {
        // Returns null with the same meaning as in addAccount: no credential check is made, and
        // the response object is not used.
        return null;
    }

    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account,
                               final String authTokenType, final Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(final String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(final AccountAuthenticatorResponse response, final Account account,
                                    final String authTokenType, final Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(final AccountAuthenticatorResponse response, final Account account,
                              final String[] features) {
        throw new UnsupportedOperationException();
    }
}
