// Stand-in for the sign-in service SDK's DeviceAttribute (sign-in service machinery): device attributes. The
// stand-in device publishes none.
package com.amazon.identity.auth.device.attribute;

import android.content.Context;

public enum DeviceAttribute {
    ;

    public Object fetchValue(Context context) {
        return null;
    }
}
