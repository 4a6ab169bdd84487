/*
 * Immutable pair of a device data string and its boolean trusted flag, as returned by data source
 * lookups.
 */
package com.amazon.identity.auth.device.devicedata;

public final class DeviceDataValue {
    public final boolean trusted;
    public final String value;

    public DeviceDataValue(String value, boolean trusted) {
        this.value = value;
        this.trusted = trusted;
    }
}
