package com.amazon.identity.kcpsdk.common;

public final class ValidationUtils {
    private ValidationUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return StringUtils.isNullOrEmpty(value);
    }

    /** A serial number is non-empty letters and digits. */
    public static boolean isValidDeviceSerialNumber(String serial) {
        return !isNullOrEmpty(serial) && serial.matches("[A-Za-z0-9]+");
    }

    /** A device type is non-empty letters and digits. */
    public static boolean isValidDeviceType(String deviceType) {
        return !isNullOrEmpty(deviceType) && deviceType.matches("[A-Za-z0-9]+");
    }
}
