/*
 * Turns byte counts and ratios into int or float progress values.
 */
package com.amazon.drive.util;

public class ProgressUtil {
    public static final int ONE_HUNDRED_PERCENT = 100;

    public static int getProgressAsInt(final Long progress, final Long total) {
        // Scales the ratio to the int range. For example, 1 of 4 gives 536870911 after truncation.
        // A zero total casts to Integer.MAX_VALUE, or to 0 when progress is also 0.
        return (int) ((
                (double) progress / total
                * Integer.MAX_VALUE));
    }

    public static int getFloatProgressAsPercent(final float progressRatio) {
        return Math.round(progressRatio * ONE_HUNDRED_PERCENT);
    }

    public static float getFloatProgress(final long currentBytes, final long totalBytes) {
        return (float) ((double) currentBytes / totalBytes);
    }
}
