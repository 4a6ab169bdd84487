// Stand-in for the sign-in service SDK's AbstractDeviceDataStore (sign-in service machinery): the stand-in
// device answers its type and serial number and has no other device data.
package com.amazon.identity.auth.device.devicedata;

import android.content.Context;

import com.amazon.identity.auth.device.api.DeviceDataStoreException;
import com.amazon.identity.auth.device.framework.DefaultDeviceInfo;

public abstract class AbstractDeviceDataStore implements DeviceDataSource {
    private final DefaultDeviceInfo mDeviceInfo;

    public AbstractDeviceDataStore(Context context) {
        mDeviceInfo = new DefaultDeviceInfo(context);
    }

    public static DeviceDataSource getInstance(Context context) {
        return new AbstractDeviceDataStore(context) {
        };
    }

    @Override
    public DeviceDataValue getDeviceData(String dataType) throws DeviceDataStoreException {
        if ("DeviceType".equals(dataType)) {
            return new DeviceDataValue(mDeviceInfo.getDeviceType(), true);
        } else if ("Device Serial Number".equals(dataType)) {
            return new DeviceDataValue(mDeviceInfo.getDeviceSerialNumber(), true);
        }
        throw new DeviceDataStoreException("No device data " + dataType);
    }
}
