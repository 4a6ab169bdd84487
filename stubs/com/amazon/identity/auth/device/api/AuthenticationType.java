// Stand-in for the sign-in service SDK's AuthenticationType: how a connection is authenticated.
package com.amazon.identity.auth.device.api;

public enum AuthenticationType {
    OAuth
}
