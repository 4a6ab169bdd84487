/*
 * Builds authentication requests that all share the context, credentials and metrics tracker given
 * to the constructor. One path wraps a web response parser and a callback into a request object
 * and returns it. The other runs the request at once through AuthRequest.execute and returns the
 * parsed result.
 */
package com.amazon.identity.kcpsdk.auth;

import android.content.Context;

import com.amazon.identity.auth.device.framework.MetricsTracker;
import com.amazon.identity.kcpsdk.common.Request;
import com.amazon.identity.kcpsdk.common.WebResponseParser;

import java.io.IOException;

public final class AuthRequestFactory implements AuthRequestFactoryInterface {
    private Credentials credentials = null;
    private final Context mContext;
    private final MetricsTracker metrics;

    public AuthRequestFactory(Context context, Credentials credentials, MetricsTracker arVar) {
        this.credentials = credentials;
        this.mContext = context;
        this.metrics = arVar;
    }

    @Override
    public final SimpleCallback newRequest(Request request, WebResponseParser webResponseParser, AuthenticationCallback authenticationCallback) {
        // The parser is adapted before the handler is built around it. The handler also receives
        // the callback and the request's tag.
        ResponseParserAdapter responseParserAdapter = new ResponseParserAdapter(webResponseParser);
        AuthResponseHandler authResponseHandler = new AuthResponseHandler(responseParserAdapter, authenticationCallback, request.tag);
        return new AuthRequest(this.mContext, request, authResponseHandler, this.credentials, this.metrics);
    }

    @Override
    public final Object parseResponse(Request request, AuthInput authInput) throws IOException, ParseErrorException {
        // Failures surface here as IOException or ParseErrorException, not through a callback.
        return AuthRequest.execute(this.mContext, request, authInput, this.credentials, this.metrics);
    }
}
