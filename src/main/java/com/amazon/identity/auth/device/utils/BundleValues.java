package com.amazon.identity.auth.device.utils;

import android.os.Bundle;

public final class BundleValues {
    private BundleValues() {
    }

    /** @return the "region" option of the bundle, or null */
    public static String getRegion(Bundle bundle) {
        return bundle == null ? null : bundle.getString("region");
    }
}
