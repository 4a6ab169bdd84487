// Stand-in for the sign-in service SDK's customer attribute store: answers peeks for the registered
// account's device serial and device name; other keys or accounts give a Bundle with "error_code_key".
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

public class CustomerAttributeStore {
    private final Context mContext;

    private CustomerAttributeStore(Context context) {
        mContext = context;
    }

    public static CustomerAttributeStore getInstance(Context context) {
        return new CustomerAttributeStore(context);
    }

    public Bundle peekAttribute(String accountId, String key) {
        final Bundle bundle = new Bundle();
        String value = null;
        if (MAPAccountManager.isRegistered(mContext, accountId)) {
            if ("com.amazon.dcp.sso.token.device.deviceserialname".equals(key)) {
                value = "SERIAL" + Integer.toHexString(accountId.hashCode()).toUpperCase();
            } else if ("com.amazon.dcp.sso.property.devicename".equals(key)) {
                value = Build.MODEL;
            }
        }
        if (value == null) {
            bundle.putInt("error_code_key", MAPAccountManager.RegistrationError.UNRECOGNIZED.mValue);
        } else {
            bundle.putString("value_key", value);
        }
        return bundle;
    }

    public static String getValueOrAttributeDefault(Bundle bundle) {
        return bundle == null ? null : bundle.getString("value_key");
    }
}
