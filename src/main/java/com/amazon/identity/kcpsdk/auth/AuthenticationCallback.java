/*
 * Receives an authentication's outcome: a success result, cancellation, error or failure.
 */
package com.amazon.identity.kcpsdk.auth;

public interface AuthenticationCallback {
    void onSuccess(Object result);

    void onAuthenticationCancelled();

    void onAuthenticationError();

    void onAuthenticationFailed();
}
