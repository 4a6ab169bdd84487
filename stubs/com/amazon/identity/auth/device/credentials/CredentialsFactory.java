// Stand-in for the sign-in service SDK's CredentialsFactory (sign-in service machinery): the stand-in has no
// stored device or account keys, so it makes no credentials.
package com.amazon.identity.auth.device.credentials;

import android.content.Context;

public final class CredentialsFactory {
    private CredentialsFactory() {
    }

    public static Credentials createDefault(Context context) {
        return null;
    }

    public static Credentials createForAccount(Context context, String account) {
        return null;
    }
}
