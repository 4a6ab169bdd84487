/*
 * Wraps another device data source and answers the "DeviceType" and "Device Serial Number" keys
 * from values looked up once at construction. All other keys go to the wrapped source, and so does
 * either of those two keys when its lookup returned null.
 */
package com.amazon.identity.auth.device.devicedata;

import android.content.Context;

import com.amazon.identity.auth.device.api.DeviceDataStoreException;
import com.amazon.identity.auth.device.utils.DeviceTypeUtils;
import com.amazon.identity.auth.device.utils.SerialNumberUtils;

public final class FallbackDeviceDataStore implements DeviceDataSource {
    private final DeviceDataSource delegate;
    private DeviceDataValue deviceTypeData = null;
    private DeviceDataValue serialNumberData = null;

    /**
     * Both lookups happen only here, so later changes to the device type or serial number are not
     * picked up by this object.
     */
    public FallbackDeviceDataStore(DeviceDataSource deviceInfo, Context context) {
        this.delegate = deviceInfo;
        String deviceTypeOutput = DeviceTypeUtils.getDeviceType(context);
        if (deviceTypeOutput != null) {
            // Values found by these lookups are always marked trusted.
            this.deviceTypeData = new DeviceDataValue(deviceTypeOutput, true);
        }
        String serialNumberOutput = SerialNumberUtils.getSerialNumber(context);
        if (serialNumberOutput != null) {
            this.serialNumberData = new DeviceDataValue(serialNumberOutput, true);
        }
    }

    @Override // com.amazon.identity.auth.device.devicedata.DeviceDataSource
    public final DeviceDataValue getDeviceData(String dataType) throws DeviceDataStoreException {
        if (this.deviceTypeData != null && "DeviceType".equals(dataType)) {
            return this.deviceTypeData;
        }
        // This is reached only when the device type shortcut did not apply. For example, a
        // "DeviceType" request after a null lookup falls through to this check and goes to the
        // delegate.
        if (this.serialNumberData == null || !"Device Serial Number".equals(dataType)) {
            return this.delegate.getDeviceData(dataType);
        }
        return this.serialNumberData;
    }
}
