// Stand-in for the sign-in service SDK's MetadataCollector (sign-in service machinery): the stand-in collects
// no device metadata.
package com.amazon.identity.auth.device.metadata;

import android.content.Context;

public final class MetadataCollector {
    private MetadataCollector() {
    }

    public static String collect(Context context, String serialNumber) {
        return null;
    }
}
