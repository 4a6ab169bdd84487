// Stand-in for the sign-in service SDK's kcpsdk AuthRequest (sign-in service machinery): one network call to
// the sign-in service. That service can't be had, so each call ends in a network error.
package com.amazon.identity.kcpsdk.auth;

import android.content.Context;

import com.amazon.identity.auth.device.framework.MetricsTracker;
import com.amazon.identity.kcpsdk.common.Request;

import java.io.IOException;

public class AuthRequest implements SimpleCallback {
    private final WebRequestListener mListener;

    public AuthRequest(Context context, Request request, WebRequestListener listener, Credentials credentials,
                       MetricsTracker metrics) {
        mListener = listener;
    }

    @Override
    public void onDone() {
        mListener.onNetworkError();
    }

    public static Object execute(Context context, Request request, AuthInput input, Credentials credentials,
                                 MetricsTracker metrics) throws IOException, ParseErrorException {
        throw new IOException("The sign-in service is not available");
    }
}
