package com.amazon.identity.kcpsdk.auth;

import com.amazon.identity.kcpsdk.common.WebResponseHeaders;
import com.amazon.identity.kcpsdk.common.WebResponseParser;

/**
 * The validating side of a ChainedResponseParser: it yields no result, and marks the response
 * valid once its headers arrived.
 */
final class ListenerRegistry<T> extends WebResponseParser<T> {
    boolean valid;

    ListenerRegistry() {
        super(ListenerRegistry.class.getName());
    }

    @Override
    protected boolean validateHeaders(WebResponseHeaders headers) {
        valid = headers != null;
        return valid;
    }

    @Override
    public T getResult() {
        return null;
    }

    @Override
    protected void parseBodyChunk(byte[] data, long length) {
    }

    @Override
    protected void onBodyComplete() {
    }
}
