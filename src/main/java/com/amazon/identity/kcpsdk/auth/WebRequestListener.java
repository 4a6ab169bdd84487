/*
 * Receives a web request's events: parsed headers, body data chunks, completion, cancellation and
 * network errors.
 */
package com.amazon.identity.kcpsdk.auth;

import com.amazon.identity.kcpsdk.common.WebResponseHeaders;

public interface WebRequestListener {
    void onParsed(WebResponseHeaders headers);

    void onData(byte[] data, int length);

    void onComplete();

    void onCancelled();

    void onNetworkError();
}
