// Stand-in for the sign-in service SDK's AuthPlatformInfo (sign-in service machinery): the platform that signs in.
package com.amazon.identity.kcpsdk.auth;

import android.os.Build;

public final class AuthPlatformInfo {
    final int mSdkVersion;

    private AuthPlatformInfo(int sdkVersion) {
        mSdkVersion = sdkVersion;
    }

    public static AuthPlatformInfo create() {
        return new AuthPlatformInfo(Build.VERSION.SDK_INT);
    }
}
