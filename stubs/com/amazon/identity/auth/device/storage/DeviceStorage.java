// Stand-in for the sign-in service SDK's DeviceStorage (sign-in service machinery): per-account values.
package com.amazon.identity.auth.device.storage;

public abstract class DeviceStorage {
    public abstract String getValue(String account, String key);
}
