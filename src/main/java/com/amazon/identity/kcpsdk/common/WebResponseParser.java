/*
 * Drives the parse of one web response as a template. handleHeaders stores whether validateHeaders
 * accepted the response, and parseBytes hands chunks to parseBodyChunk only while that holds and
 * no error is set. getParseError closes the body exactly once, running onBodyComplete only for an
 * accepted, error-free body. A subclass stops further chunks by calling setParseError.
 */
package com.amazon.identity.kcpsdk.common;

/**
 * Parses one web response. Once valid headers arrived, isComplete() is true while the parser still
 * takes body bytes (the callers feed bytes only then); getParseError() ends the body.
 */
public abstract class WebResponseParser<T> {
    private final String mName;
    public ParseError parseError = ParseError.ParseErrorNoError;
    private boolean mAccepting;
    private boolean mBodyEnded;

    public WebResponseParser(String name) {
        mName = name;
    }

    public final void handleHeaders(WebResponseHeaders headers) {
        // A second call replaces the earlier decision; null headers are rejected by default.
        mAccepting = validateHeaders(headers);
    }

    public final boolean isComplete() {
        return mAccepting && !mBodyEnded && parseError == ParseError.ParseErrorNoError;
    }

    public final ParseError parseBytes(byte[] data, int length) {
        // Bytes arriving after rejection, an error or the body's end are dropped, and the stored
        // error is still returned.
        if (isComplete()) {
            parseBodyChunk(data, length);
        }
        return parseError;
    }

    public final ParseError getParseError() {
        if (!mBodyEnded) {
            mBodyEnded = true;
            // Later calls skip this block and only return the stored error, so onBodyComplete
            // never runs twice.
            if (mAccepting && parseError == ParseError.ParseErrorNoError) {
                onBodyComplete();
            }
        }
        return parseError;
    }

    public abstract T getResult();

    protected boolean validateHeaders(WebResponseHeaders headers) {
        return headers != null;
    }

    protected abstract void parseBodyChunk(byte[] data, long length);

    protected abstract void onBodyComplete();

    protected final void setParseError(ParseError error) {
        parseError = error;
    }

    @Override
    public String toString() {
        return mName;
    }
}
