/*
 * Turns a URL into an HttpURLConnection that MAP signs with OAuth for one fixed account, for use
 * by the cloud drive service client. The context and account ID are fixed at construction and
 * reused for every connection.
 */
package com.amazon.drive.identity;

import android.content.Context;

import com.amazon.clouddrive.service.android.client.AuthenticatedURLConnectionFactory;
import com.amazon.identity.auth.device.api.AuthenticatedURLConnection;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.AuthenticationType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class MAPAuthenticatedURLConnectionFactory implements AuthenticatedURLConnectionFactory {
    private final Context mContext;
    private final String mAccountId;

    public MAPAuthenticatedURLConnectionFactory(Context context, String accountId) {
        mContext = context;
        mAccountId = accountId;
    }

    @Override
    public HttpURLConnection createHttpURLConnection(URL url) throws IOException {
        // A new AuthenticationMethod is built for every connection rather than cached; each one is
        // tied to mAccountId.
        final AuthenticationMethod authenticationMethod = new AuthenticationMethodFactory(mContext, mAccountId).newAuthenticationMethod(AuthenticationType.OAuth);
        return AuthenticatedURLConnection.openConnection(url, authenticationMethod);
    }
}
