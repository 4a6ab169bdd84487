/*
 * Exposes a WebResponseParser through the ResponseHandler interface by forwarding each call to it.
 * A null parser is tolerated: headers are ignored, isComplete reports false, and the other methods
 * return null.
 */
package com.amazon.identity.kcpsdk.auth;

import com.amazon.identity.kcpsdk.common.ParseError;
import com.amazon.identity.kcpsdk.common.ResponseHandler;
import com.amazon.identity.kcpsdk.common.WebResponseHeaders;
import com.amazon.identity.kcpsdk.common.WebResponseParser;

public final class ResponseParserAdapter implements ResponseHandler {
    protected WebResponseParser responseParser;

    public ResponseParserAdapter(WebResponseParser responseParser) {
        this.responseParser = responseParser;
    }

    @Override
    public final void handleHeaders(WebResponseHeaders headers) {
        if (responseParser != null) {
            responseParser.handleHeaders(headers);
        }
    }

    @Override
    public final ParseError parseBytes(byte[] bytes, int nBytes) {
        return (responseParser != null) ? responseParser.parseBytes(bytes, nBytes) : null;
    }

    @Override
    public final ParseError getParseError() {
        return (responseParser != null) ? responseParser.getParseError() : null;
    }

    @Override
    public final boolean isComplete() {
        // Reporting false without a parser means a caller that checks isComplete before parsing
        // will keep offering bytes.
        return (responseParser != null) ? responseParser.isComplete() : false;
    }

    @Override
    public final ParseError getErrorDetail() {
        // Reads the parser's parseError field directly instead of calling getParseError.
        return (responseParser != null) ? responseParser.parseError : null;
    }

    @Override
    public final Object getResult() {
        return (responseParser != null) ? responseParser.getResult() : null;
    }
}
