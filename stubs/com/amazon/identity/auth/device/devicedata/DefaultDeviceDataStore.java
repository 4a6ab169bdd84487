// Stand-in for the sign-in service SDK's DefaultDeviceDataStore (sign-in service machinery): the stand-in has
// no default accounts, so it holds no data.
package com.amazon.identity.auth.device.devicedata;

import com.amazon.identity.auth.device.api.DeviceDataStoreException;
import com.amazon.identity.auth.device.framework.AppSettings;

public class DefaultDeviceDataStore implements DeviceDataSource {
    public static final String DEFAULT_ACCOUNTS_FEATURE = "default_accounts";

    public DefaultDeviceDataStore(AppSettings appSettings) {
    }

    @Override
    public DeviceDataValue getDeviceData(String dataType) throws DeviceDataStoreException {
        throw new DeviceDataStoreException("No default device data " + dataType);
    }
}
