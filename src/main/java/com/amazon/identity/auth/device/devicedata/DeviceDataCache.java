/*
 * Process-wide holder of a concurrent string-to-string map, created on the first getInstance call
 * and shared by every caller after that.
 */
package com.amazon.identity.auth.device.devicedata;

import java.util.concurrent.ConcurrentHashMap;

public final class DeviceDataCache {
    private static volatile DeviceDataCache instance;
    private static final String TAG = DeviceDataCache.class.getName();
    public final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();

    private DeviceDataCache() {
    }

    /**
     * The method synchronizes on the class, so concurrent first calls still create only one
     * instance.
     */
    public static synchronized DeviceDataCache getInstance() {
        if (instance == null) {
            instance = new DeviceDataCache();
        }
        return instance;
    }
}
