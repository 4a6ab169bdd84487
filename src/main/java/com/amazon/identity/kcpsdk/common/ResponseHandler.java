/*
 * Contract for parsing a response fed as headers and byte chunks, exposing completion, result and
 * errors.
 */
package com.amazon.identity.kcpsdk.common;

public interface ResponseHandler {
    ParseError parseBytes(byte[] data, int length);

    ParseError getErrorDetail();

    ParseError getParseError();

    Object getResult();

    void handleHeaders(WebResponseHeaders webResponseHeaders);

    boolean isComplete();
}
