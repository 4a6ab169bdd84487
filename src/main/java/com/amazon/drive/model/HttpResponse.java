package com.amazon.drive.model;

/**
 * The status code and message of an HTTP response.
 */
public class HttpResponse {

    public final int mCode;
    public final String mMessage;

    public HttpResponse(final int code, final String message) {
        mCode = code;
        mMessage = message;
    }

    /** Whether the code is a 2xx success. */
    public final boolean isSuccess() {
        return inRange(mCode, 200, 299);
    }

    /** Whether {@code code} lies between {@code low} and {@code high}, both included. */
    public static boolean inRange(final int code, final int low, final int high) {
        return code >= low && code <= high;
    }
}
