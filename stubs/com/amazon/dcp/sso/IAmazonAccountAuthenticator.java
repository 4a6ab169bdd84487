// Stand-in for the sign-in service's account authenticator interface (only passed through).
package com.amazon.dcp.sso;

public interface IAmazonAccountAuthenticator {
}
