/*
 * Contract for creating an auth request whose outcome goes to an authentication callback, and for
 * parsing that request's response against an auth input. Parsing fails with IOException or
 * ParseErrorException.
 */
package com.amazon.identity.kcpsdk.auth;

import com.amazon.identity.kcpsdk.common.Request;
import com.amazon.identity.kcpsdk.common.WebResponseParser;

import java.io.IOException;

public interface AuthRequestFactoryInterface {
    SimpleCallback newRequest(Request request, WebResponseParser webResponseParser, AuthenticationCallback authenticationCallback);

    Object parseResponse(Request request, AuthInput authInput) throws IOException, ParseErrorException;
}
