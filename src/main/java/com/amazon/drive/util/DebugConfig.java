package com.amazon.drive.util;

/**
 * Configurations used to test certain edge cases.
 */
public final class DebugConfig {
    /**
     * Compared against Math.random() in [0, 1): 0 never injects errors, 1 always does.
     */
    public static double SERVICE_ERROR_RATE = 0;
}
