// Stand-in for the sign-in service SDK's AuthenticationMethodFactory.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class AuthenticationMethodFactory {
    private final Context mContext;
    private final String mAccountId;

    public AuthenticationMethodFactory(Context context, String accountId) {
        mContext = context;
        mAccountId = accountId;
    }

    public AuthenticationMethod newAuthenticationMethod(AuthenticationType type) {
        return new AuthenticationMethod(mContext, mAccountId, type);
    }
}
