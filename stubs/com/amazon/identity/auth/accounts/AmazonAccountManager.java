// Stand-in for the sign-in service SDK's AmazonAccountManager (sign-in service machinery): the stand-in
// device has no device-wide account.
package com.amazon.identity.auth.accounts;

import android.content.Context;

public class AmazonAccountManager {
    public AmazonAccountManager(Context context) {
    }

    public boolean isDeviceAccount(String account) {
        return false;
    }
}
