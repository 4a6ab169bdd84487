// Stand-in for the sign-in service SDK's kcpsdk Credentials (sign-in service machinery): what signs a request.
package com.amazon.identity.kcpsdk.auth;

public abstract class Credentials {
}
