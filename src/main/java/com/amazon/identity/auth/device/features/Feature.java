package com.amazon.identity.auth.device.features;

import android.content.Context;

import com.amazon.identity.auth.device.utils.AppMetaData;

/**
 * Optional SDK behaviours; an app turns one on with a boolean meta-data entry of its own name.
 */
public enum Feature {
    UseDeviceLocaleAsLanguagePreference;

    public boolean fetchValue(Context context) {
        return AppMetaData.getMetaBoolean(context, context.getPackageName(), name());
    }
}
