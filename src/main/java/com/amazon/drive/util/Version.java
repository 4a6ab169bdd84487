package com.amazon.drive.util;

import android.content.SharedPreferences;

/**
 * Represents a dotted version consisting of three integers. Version format assumed to have three
 * segments. {@link #toString()} will do the inverse mapping. It's a read-only object. Immutable.
 */
public class Version implements Comparable<Version> {
    /**
     * Only the first three segments are kept: "1.9.1.147.0-google" becomes 1.9.1.
     */
    public static final Version CURRENT_APP_VERSION = stringToVersion("1.9.1.147.0-google");
    private static final String TAG = Version.class.toString();
    private final int[] versionAsArray;
    private final String versionAsString;

    public Version(final int major, final int minor, final int patch) {
        this.versionAsArray = new int[]{major, minor, patch};
        // The string form is fixed at construction and always has the form "major.minor.patch".
        this.versionAsString = String.format("%d.%d.%d", major, minor, patch);
    }

    public static void putVersion(final SharedPreferences sharedPrefs, final String key,
                                  final Version version) {
        // Stored as "major.minor.patch", which stringToVersion reads back to an equal version.
        sharedPrefs.edit().putString(key, version.toString()).apply();
    }

    /**
     * @param sharedPrefs to read the version from
     * @param key to retrieve the version
     * @return {@link Optional#absent} if {@code key} was yet to be persisted, or stored value
     * otherwise
     */
    public static Optional<Version> getVersion(final SharedPreferences sharedPrefs, final String key) {
        final String versionAsString = sharedPrefs.getString(key, null);
        return versionAsString == null ? Optional.<Version> absent() : Optional
                .of(stringToVersion(versionAsString));
    }

    @Override
    public final int compareTo(final Version rhs) {
        // Segments are compared as numbers, major first: 1.10.0 is greater than 1.9.5 because 10 >
        // 9.
        for (int i = 0; i < 3; i++) {
            final int leftBit = versionAsArray[i];
            final int rightBit = rhs.versionAsArray[i];
            if (leftBit > rightBit) {
                return 1;
            } else if (leftBit < rightBit) {
                return -1;
            }
            // Otherwise, left == right; continue
        }
        return 0;
    }

    @Override
    public String toString() {
        return this.versionAsString;
    }

    private static Version stringToVersion(final String input) {
        // The limit of 4 puts everything after the third dot into one ignored piece, so
        // "147.0-google" need not be numeric. Fewer than three segments throws
        // ArrayIndexOutOfBoundsException.
        final String[] versionAsStringArray = input.split("\\.", 4);
        final int major = Integer.valueOf(versionAsStringArray[0]);
        final int minor = Integer.valueOf(versionAsStringArray[1]);
        final int patch = Integer.valueOf(versionAsStringArray[2]);

        // Application should eventually crash here if NumberFormatException is thrown
        return new Version(major, minor, patch);
    }
}
