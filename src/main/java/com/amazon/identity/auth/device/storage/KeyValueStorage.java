package com.amazon.identity.auth.device.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file of string and long values.
 */
public final class KeyValueStorage {
    private final SharedPreferences mPreferences;

    public KeyValueStorage(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    /** @return the value, or 0 when none is stored */
    public long getLong(String key) {
        return mPreferences.getLong(key, 0L);
    }

    public void clear() {
        mPreferences.edit().clear().commit();
    }
}
