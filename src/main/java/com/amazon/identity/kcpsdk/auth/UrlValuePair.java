/*
 * Mutable pair of a URL and its value; either may be null.
 */
package com.amazon.identity.kcpsdk.auth;

public final class UrlValuePair {
    public String mValue;
    public String url;

    public UrlValuePair() {
    }
}
