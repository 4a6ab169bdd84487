/*
 * Callback that ignores every authentication outcome, for callers that must pass a callback but do
 * not act on the result.
 */
package com.amazon.identity.kcpsdk.auth;

public class NoOpAuthenticationListener implements AuthenticationCallback {
    @Override
    public void onAuthenticationFailed() {
    }

    @Override
    public void onAuthenticationError() {
    }

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onAuthenticationCancelled() {
    }
}
