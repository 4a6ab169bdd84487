package com.amazon.identity.kcpsdk.common;

/**
 * A web service request; tag asks for the response to be validated as well as parsed.
 */
public class Request {
    public boolean tag;
}
