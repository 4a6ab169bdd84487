/*
 * Builds signed authentication connections: each request gets a response handler and a
 * RequestSigner and is handed to a MainThreadRelay. The credentials and signer are state shared
 * across calls. The first call with missing or invalid credentials swaps both for the default
 * ones, and later calls reuse them while they stay valid. newRequest is the interface entry point
 * and only delegates to createConnection, and parseResponse always throws.
 */
package com.amazon.identity.auth.device.framework;

import android.content.Context;

import com.amazon.identity.auth.device.credentials.Credentials;
import com.amazon.identity.auth.device.credentials.CredentialsManager;
import com.amazon.identity.auth.device.utils.AppLog;
import com.amazon.identity.kcpsdk.auth.AuthInput;
import com.amazon.identity.kcpsdk.auth.AuthRequestFactoryInterface;
import com.amazon.identity.kcpsdk.auth.AuthResponseHandler;
import com.amazon.identity.kcpsdk.auth.AuthenticationCallback;
import com.amazon.identity.kcpsdk.auth.ParseErrorException;
import com.amazon.identity.kcpsdk.auth.RequestSigner;
import com.amazon.identity.kcpsdk.auth.ResponseParserAdapter;
import com.amazon.identity.kcpsdk.auth.SimpleCallback;
import com.amazon.identity.kcpsdk.common.Request;
import com.amazon.identity.kcpsdk.common.WebResponseParser;

import java.io.IOException;

public final class AuthConnectionFactory implements AuthRequestFactoryInterface {
    private Context mContext = null;
    private Credentials credentials = null;
    private final AuthListener listener;
    private RequestSigner signer = null;

    public final MainThreadRelay createConnection(Request request, WebResponseParser webResponseParser, AuthenticationCallback authenticationCallback) {
        ResponseParserAdapter responseParserAdapter = new ResponseParserAdapter(webResponseParser);
        // Null or invalid credentials are replaced by the default ones, and a new signer is built
        // for them. Valid credentials keep the constructor's signer.
        if (this.credentials == null || !this.credentials.isValid()) {
            this.credentials = CredentialsManager.getDefault(this.mContext);
            // Carry the legacy authentication setting over to the new signer
            boolean useLegacy = this.signer.useLegacyAuthentication;
            this.signer = new RequestSigner(this.credentials);
            this.signer.useLegacyAuthentication = useLegacy;
            if (this.signer.useLegacyAuthentication) {
                AppLog.debug(RequestSigner.TAG, "Try to set useLegacyAuthentication to be true when algorithm is: " + this.signer.algorithm);
                // Without a signing key the algorithm check is skipped and the legacy flag stays
                // as copied.
                if (this.signer.signingKey != null) {
                    this.signer.initAlgorithm();
                    // After initAlgorithm, legacy mode is accepted only with SHA256WithRSA. Any
                    // other algorithm aborts with an IllegalStateException before a relay is
                    // created, leaving the new credentials and signer stored on the factory.
                    if (!this.signer.algorithm.equalsIgnoreCase("SHA256WithRSA")) {
                        throw new IllegalStateException("LegacyAuthentication is not compatible with algorithm:" + this.signer.algorithm);
                    }
                }
            }
        }
        // The request tag travels with the adapted parser and the caller's callback into the
        // handler that will receive the response.
        AuthResponseHandler authResponseHandler = new AuthResponseHandler(responseParserAdapter, authenticationCallback, request.tag);
        return new MainThreadRelay(this.mContext, request, authResponseHandler, this.signer, this.listener);
    }

    @Override
    public final SimpleCallback newRequest(Request request, WebResponseParser webResponseParser, AuthenticationCallback authenticationCallback) {
        return createConnection(request, webResponseParser, authenticationCallback);
    }

    @Override
    public final Object parseResponse(Request request, AuthInput authInput) throws IOException, ParseErrorException {
        // Always throws, since responses are parsed by the handler built in createConnection
        // instead.
        throw new RuntimeException("This should not be called!");
    }

    public AuthConnectionFactory(Context context, Credentials credentials, AuthListener authListener) {
        this.mContext = context;
        this.credentials = credentials;
        // The signer is built even when credentials are null, so createConnection can always read
        // its legacy flag before replacing it.
        this.signer = new RequestSigner(this.credentials);
        this.listener = authListener;
    }

    public AuthConnectionFactory(Context context, String account, AuthListener authListener) {
        // The account's credentials are looked up once here and are later replaced by the defaults
        // if missing or invalid.
        this(context, CredentialsManager.getForAccount(context, account), authListener);
    }
}
