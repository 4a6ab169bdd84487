// Stand-in for the sign-in service SDK's SsoPlatform (sign-in service machinery): the platform's context.
package com.amazon.identity.auth.device.framework;

import android.content.Context;

public class SsoPlatform {
    public final Context mContext;

    public SsoPlatform(Context context) {
        mContext = context;
    }
}
