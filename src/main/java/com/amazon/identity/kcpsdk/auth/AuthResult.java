/*
 * A final auth result type that adds nothing to BaseAuthResult.
 */
package com.amazon.identity.kcpsdk.auth;

public final class AuthResult extends BaseAuthResult {

}
