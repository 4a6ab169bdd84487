package com.amazon.identity.auth.device.token;

import android.os.Bundle;

public final class AuthErrorHelper {
    private AuthErrorHelper() {
    }

    /** An error Bundle in the form the sign-in callers read ("com.amazon.dcp.sso.ErrorCode"). */
    public static Bundle buildError(int errorCode, String message) {
        final Bundle bundle = new Bundle();
        bundle.putInt("com.amazon.dcp.sso.ErrorCode", errorCode);
        bundle.putString("com.amazon.dcp.sso.ErrorMessage", message);
        return bundle;
    }
}
