/*
 * Looks up one kind of device data by its type name, failing with DeviceDataStoreException.
 */
package com.amazon.identity.auth.device.devicedata;

import com.amazon.identity.auth.device.api.DeviceDataStoreException;

public interface DeviceDataSource {
    DeviceDataValue getDeviceData(String dataType) throws DeviceDataStoreException;
}
