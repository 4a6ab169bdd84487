/*
 * Callback with a single completion signal and no result or error.
 */
package com.amazon.identity.kcpsdk.auth;

public interface SimpleCallback {
    void onDone();
}
