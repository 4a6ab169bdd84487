// Stand-in for the sign-in service SDK's SubAuthenticatorDelegate (sign-in service machinery): the stand-in
// holds no tokens of its own and answers nothing.
package com.amazon.identity.auth.accounts;

import android.content.Context;
import android.os.Bundle;

import com.amazon.dcp.sso.IAmazonAccountAuthenticator;
import com.amazon.dcp.sso.ISubAuthenticatorResponse;

public final class SubAuthenticatorDelegate {
    private SubAuthenticatorDelegate() {
    }

    public static SubAuthenticatorDelegate getInstance(Context context) {
        return new SubAuthenticatorDelegate();
    }

    public void getAuthToken(ISubAuthenticatorResponse response, String accountType, String accountName,
                             String tokenType, Bundle options, IAmazonAccountAuthenticator authenticator) {
    }

    public void updateAuthToken(ISubAuthenticatorResponse response, String accountType, String accountName,
                                String tokenType, Bundle options, IAmazonAccountAuthenticator authenticator) {
    }

    public void getAccountRemovalAllowed(ISubAuthenticatorResponse response, String accountType, String accountName) {
    }
}
