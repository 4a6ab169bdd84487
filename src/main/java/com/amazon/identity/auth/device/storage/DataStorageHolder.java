/*
 * At construction, wraps the application context through AppSettings and gets a DeviceDataStore
 * from the "dcp_data_storage_factory" service, which must be a StorageProvider.
 */
package com.amazon.identity.auth.device.storage;

import android.content.Context;

import com.amazon.identity.auth.device.framework.AppSettings;

public class DataStorageHolder
{
    private static final String TAG;
    public final Context mContext;
    private final DeviceDataStore dataStorage;
    
    static {
        TAG = DataStorageHolder.class.getName();
    }
    
    public DataStorageHolder(final Context context) {
        // The application context keeps this holder from retaining a shorter-lived context.
        this.mContext = AppSettings.wrapContext(context.getApplicationContext());
        this.dataStorage = ((StorageProvider)this.mContext.getSystemService("dcp_data_storage_factory")).getStorage();
    }
}
