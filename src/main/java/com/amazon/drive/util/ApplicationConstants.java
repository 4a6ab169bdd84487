/*
 * Reads device and OS details from android.os.Build into static constants once, when the class
 * loads, alongside a fixed US locale.
 */
package com.amazon.drive.util;

import java.util.Locale;

public final class ApplicationConstants {

    public static final Locale DEFAULT_LOCALE = Locale.US;

    public static final String DEVICE_VERSION = android.os.Build.ID;
    public static final String DEVICE_MANUFACTURER = android.os.Build.MANUFACTURER;
    public static final String DEVICE_MODEL = android.os.Build.MODEL;
    public static final String DEVICE_PRODUCT = android.os.Build.PRODUCT;
    public static final String DEVICE_RELEASE = android.os.Build.VERSION.RELEASE;
    public static final int OS_SDK = android.os.Build.VERSION.SDK_INT;
    /**
     * Must stay below DEVICE_RELEASE and OS_SDK because static fields initialize in textual order;
     * release "14" with SDK 34 gives "14 (34)".
     */
    public static final String OS_VERSION = String.format("%s (%d)", DEVICE_RELEASE, OS_SDK);

}
