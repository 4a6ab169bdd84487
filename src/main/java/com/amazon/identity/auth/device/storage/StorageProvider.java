/*
 * Supplies a DeviceDataStore and reports whether storage is ready.
 */
package com.amazon.identity.auth.device.storage;

public interface StorageProvider {

    DeviceDataStore getStorage();

    boolean isReady();
}
