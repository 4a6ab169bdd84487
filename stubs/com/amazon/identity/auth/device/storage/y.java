// Stand-in for the sign-in service SDK's token-key helper (its name is the SDK's own). It builds the
// key under which TokenManagement (the stand-in) looks up a token type for a package.
package com.amazon.identity.auth.device.storage;

public final class y {
    private y() {
    }

    public static String C(String packageName, String tokenType) {
        return packageName + "/" + tokenType;
    }
}
