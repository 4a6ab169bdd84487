// Stand-in for the sign-in service SDK's DeviceCredentials (sign-in service machinery): the device's own
// signing key. The stand-in device has none, so these credentials are never valid.
package com.amazon.identity.auth.device.credentials;

import android.content.Context;

public class DeviceCredentials extends Credentials {
    public DeviceCredentials(Context context) {
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getKeyAlias() {
        return null;
    }

    @Override
    public String getPrivateKeyData() {
        return null;
    }
}
