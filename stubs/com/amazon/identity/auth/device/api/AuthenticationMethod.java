// Stand-in for the sign-in service SDK's AuthenticationMethod: an account and how to authenticate it.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class AuthenticationMethod {
    final Context mContext;
    final String mAccountId;
    final AuthenticationType mType;

    AuthenticationMethod(Context context, String accountId, AuthenticationType type) {
        mContext = context;
        mAccountId = accountId;
        mType = type;
    }
}
