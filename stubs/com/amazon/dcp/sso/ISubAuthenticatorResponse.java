// Stand-in for the sign-in service's sub-authenticator response interface (only passed through).
package com.amazon.dcp.sso;

public interface ISubAuthenticatorResponse {
}
