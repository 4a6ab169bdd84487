// Stand-in for the sign-in service SDK's MultiAccountDeviceInfo (sign-in service machinery).
package com.amazon.identity.auth.device.framework;

import android.content.Context;

import com.amazon.identity.auth.device.api.MultipleAccountManager;

public class MultiAccountDeviceInfo extends DefaultDeviceInfo {
    public MultiAccountDeviceInfo(Context context, MultipleAccountManager multipleAccountManager) {
        super(context);
    }
}
