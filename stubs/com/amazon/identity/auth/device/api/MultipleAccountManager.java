// Stand-in for the sign-in service SDK's MultipleAccountManager (only passed on by SDK internals).
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class MultipleAccountManager {
    public MultipleAccountManager(Context context) {
    }
}
