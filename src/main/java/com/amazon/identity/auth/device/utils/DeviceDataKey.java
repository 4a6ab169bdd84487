/*
 * Splits a device data key into a name and an optional account at its first '#'. A key with no '#'
 * gives the whole key as the name and a null account.
 */
package com.amazon.identity.auth.device.utils;

/**
 * A device data type, optionally scoped to an account as "name#account".
 */
public final class DeviceDataKey {
    public final String name;
    public final String account;

    private DeviceDataKey(String name, String account) {
        this.name = name;
        this.account = account;
    }

    public static DeviceDataKey parse(String key) {
        final int separator = key.indexOf('#');
        if (separator < 0) {
            return new DeviceDataKey(key, null);
        }
        // 'a#b#c' gives name 'a' and account 'b#c', and 'a#' gives an empty account.
        return new DeviceDataKey(key.substring(0, separator), key.substring(separator + 1));
    }
}
