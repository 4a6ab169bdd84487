// Stand-in for the sign-in service SDK's AuthenticatedURLConnection: opens the connection and adds
// the account's token as "Authorization: Bearer <token>" (the header the storage stand-in accepts).
package com.amazon.identity.auth.device.api;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AuthenticatedURLConnection {
    private AuthenticatedURLConnection() {
    }

    public static HttpURLConnection openConnection(URL url, AuthenticationMethod method) throws IOException {
        if (!MAPAccountManager.isRegistered(method.mContext, method.mAccountId)) {
            throw new IOException("Account is not registered: " + method.mAccountId);
        }
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + TokenManagement.tokenFor(method.mAccountId));
        return connection;
    }
}
