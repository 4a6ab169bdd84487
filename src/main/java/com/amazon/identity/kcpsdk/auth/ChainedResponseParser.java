/*
 * Feeds one web response to two handlers: an optional primary handler, and a ListenerRegistry
 * fallback that always exists. Headers go to both of them. Each byte chunk goes to whichever of
 * them is not yet complete. The response counts as complete once either side completes. The error
 * comes from the primary when it reports one, and the result comes only from the primary.
 */
package com.amazon.identity.kcpsdk.auth;

import com.amazon.identity.kcpsdk.common.ParseError;
import com.amazon.identity.kcpsdk.common.ResponseHandler;
import com.amazon.identity.kcpsdk.common.WebResponseHeaders;

public final class ChainedResponseParser implements ResponseHandler {
    private ResponseHandler primaryParser;
    ListenerRegistry fallbackParser;

    public ChainedResponseParser(ResponseHandler responseHandler) {
        this.primaryParser = responseHandler;
        this.fallbackParser = new ListenerRegistry<>();
    }

    @Override
    public final void handleHeaders(WebResponseHeaders webResponseHeaders) {
        if (this.primaryParser != null) {
            this.primaryParser.handleHeaders(webResponseHeaders);
        }
        this.fallbackParser.handleHeaders(webResponseHeaders);
    }

    @Override
    public final ParseError parseBytes(byte[] bArr, int i) {
        // The primary may be null, and a finished handler gets no more bytes. For example, if the
        // primary completed on an earlier chunk, only the fallback receives this one.
        if (this.primaryParser != null && !this.primaryParser.isComplete()) {
            this.primaryParser.parseBytes(bArr, i);
        }
        if (!this.fallbackParser.isComplete()) {
            this.fallbackParser.parseBytes(bArr, i);
        }
        return getErrorDetail();
    }

    @Override
    public final ParseError getParseError() {
        if (this.primaryParser != null) {
            // Both return values are discarded; the combined error is then read from
            // getErrorDetail.
            this.primaryParser.getParseError();
        }
        this.fallbackParser.getParseError();
        return getErrorDetail();
    }

    @Override
    public final boolean isComplete() {
        // This is true as soon as either side completes, so a finished fallback reports completion
        // even while the primary is still parsing.
        return (this.primaryParser != null && this.primaryParser.isComplete()) || this.fallbackParser.isComplete();
    }

    // The primary parser's error wins when it reports one; otherwise the fallback's state is used.
    @Override
    public final ParseError getErrorDetail() {
        return (this.primaryParser == null || this.primaryParser.getErrorDetail() == ParseError.ParseErrorNoError) ? this.fallbackParser.parseError : this.primaryParser.getErrorDetail();
    }

    @Override
    public final Object getResult() {
        // With no primary this returns null, even when the fallback has completed.
        return this.primaryParser == null ? null : this.primaryParser.getResult();
    }
}
