/*
 * Keeps one account's local and shared string values in two maps. Reads look in the matching map
 * first. When a key is absent and a DeviceDataStore was supplied, the value is fetched from that
 * store under the account's directedId. Writes only change the maps and never reach the store.
 */
package com.amazon.identity.auth.device.storage;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class AccountData {
    private final DeviceDataStore deviceDataStore;
    final String directedId;
    final Map<String, String> localValues;
    final Map<String, String> sharedValues;

    public AccountData(final String directedId, final Map<String, String> localValues, final Map<String, String> sharedValues) {
        this(directedId, localValues, sharedValues, null);
    }

    /**
     * Rejects a null or empty directedId. A null map becomes a new empty HashMap so later lookups
     * never dereference null. A non-null map is kept by reference, so puts here also change the
     * caller's map.
     */
    public AccountData(final String directedId, final Map<String, String> localValues, final Map<String, String> sharedValues, final DeviceDataStore deviceDataStore) {
        if (TextUtils.isEmpty(directedId)) {
            throw new IllegalArgumentException("AccountData directedId cannot be null");
        }
        this.directedId = directedId;
        if (localValues == null) {
            this.localValues = new HashMap<String, String>();
        } else {
            this.localValues = localValues;
        }
        if (sharedValues == null) {
            this.sharedValues = new HashMap<String, String>();
        } else {
            this.sharedValues = sharedValues;
        }
        this.deviceDataStore = deviceDataStore;
    }

    // Falls back to the device data store when the value is not cached locally.
    public final String getSharedValue(final String s) {
        final String s2 = this.sharedValues.get(s);
        // A key mapped to null in the map counts as absent, so it is fetched from the store too.
        // With no store, null is returned.
        if (s2 == null && this.deviceDataStore != null) {
            return this.deviceDataStore.getUserData(s, this.directedId);
        }
        return s2;
    }

    public final void putSharedValue(final String s, final String s2) {
        this.sharedValues.put(s, s2);
    }

    // Falls back to the device data store when the value is not cached locally.
    public final String getLocalValue(final String s) {
        final String s2 = this.localValues.get(s);
        if (s2 == null && this.deviceDataStore != null) {
            return this.deviceDataStore.getValue(s, this.directedId);
        }
        return s2;
    }

    public final void putLocalValue(final String s, final String s2) {
        this.localValues.put(s, s2);
    }
}
