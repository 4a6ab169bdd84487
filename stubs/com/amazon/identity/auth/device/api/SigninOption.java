// Stand-in for the sign-in service SDK's SigninOption: how registerAccountWithUI signs in.
package com.amazon.identity.auth.device.api;

public enum SigninOption {
    WebviewSignin
}
