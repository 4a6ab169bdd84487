/*
 * Turns web request events into exactly one authentication callback per outcome. Headers and body
 * bytes go to a ResponseHandler, which can be wrapped in a ChainedResponseParser. When the request
 * completes, a parse error is reported as an error. A failed validator check, or a result that is
 * null or carries an error, is reported as a failure. Otherwise the result is passed to onSuccess,
 * while network errors and cancellation go straight to their own callbacks.
 */
package com.amazon.identity.kcpsdk.auth;

import com.amazon.identity.kcpsdk.common.ParseError;
import com.amazon.identity.kcpsdk.common.ResponseHandler;
import com.amazon.identity.kcpsdk.common.WebResponseHeaders;

import java.lang.reflect.InvocationTargetException;

public class AuthResponseHandler implements WebRequestListener {
    private static final String TAG = AuthResponseHandler.class.getName();
    private AuthenticationCallback callback;
    private ResponseHandler parser;
    private ChainedResponseParser validator;
    private StringBuilder buffer;

    /**
     * @param parser the parser to use to handle response bytes.
     * @param callback the call back to notify when done.  It will always be notified with an authentication
     * success, failure, error or cancellation.
     * @param useValidator true to wrap parser in a ChainedResponseParser that validates the response
     */
    public AuthResponseHandler(ResponseHandler parser, AuthenticationCallback callback, boolean useValidator) {
        // A null callback is replaced by a no-op listener, so later code can notify it without
        // null checks.
        if(callback != null) {
            this.callback = callback;
        }
        else {
            this.callback = new NoOpAuthenticationListener();
        }
        this.parser = parser;
        this.buffer = new StringBuilder();
        if (useValidator)
        {
            // From here on the parser field points at the wrapper, so every later call is routed
            // through it, while validator keeps a typed reference for the validity check in
            // onComplete.
            this.validator = new ChainedResponseParser(this.parser);
            this.parser = this.validator;
        }
    }

    @Override
    public final void onParsed(WebResponseHeaders headers) {
        this.parser.handleHeaders(headers);
    }

    @Override
    public final void onData(byte[] bytes, int nBytes) {
        // Bytes that arrive after the parser reports completion are dropped.
        if(!this.parser.isComplete()) {
            // keep at most the first 1024 characters of the response
            if (this.buffer.length() < 1024)
            {
                int copylimit = nBytes;
                // Example: with 1000 characters buffered and nBytes of 100, copylimit becomes 24,
                // which brings the buffer up to exactly 1024.
                if ((this.buffer.length()+nBytes) > 1024)
                {
                    copylimit = 1024 - this.buffer.length();
                }
                byte[] b = bytes;
                this.buffer.append(new String(b, 0, copylimit));
            }
            // The parser always receives all nBytes, whatever the buffer cap trimmed.
            this.parser.parseBytes(bytes, nBytes);
        }
    }

    @Override
    public final void onComplete() {
        this.parser.getParseError();
        // This check comes before validation and result checks, so a parse error is always
        // reported as an error, never as a failure.
        if (this.parser.getErrorDetail() != ParseError.ParseErrorNoError)
        {
            this.parser.getErrorDetail();
            callback.onAuthenticationError();
            return;
        }
        if (this.validator != null)
        {
            // A false valid flag reports failure before the result is fetched.
            if (this.validator.fallbackParser.valid)
            {
                // validation passed
            } else {
                callback.onAuthenticationFailed();
                return;
            }
        }
        Object result = this.parser.getResult();
        if (hasError(result))
        {
            callback.onAuthenticationFailed();
            return;
        }
        callback.onSuccess(result);

    }

    /**
     * Returns true for a null result, or when the result's public no-argument getError returns
     * non-null. If that method is missing, inaccessible or throws, the result counts as
     * error-free.
     */
    private static boolean hasError(Object result)
    {
        if (result != null)
        {
            try {
                if (result.getClass().getMethod("getError").invoke(result) != null)
                {
                    return true;
                }
            } catch (SecurityException e) {
                return false;
            } catch (NoSuchMethodException e) {
                return false;
            } catch (IllegalArgumentException e) {
                return false;
            } catch (IllegalAccessException e) {
                return false;
            } catch (InvocationTargetException e) {
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public final void onNetworkError() {
        callback.onAuthenticationError();
    }

    @Override
    public final void onCancelled() {
        callback.onAuthenticationCancelled();
    }
}
