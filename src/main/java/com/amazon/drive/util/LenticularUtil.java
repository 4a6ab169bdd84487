package com.amazon.drive.util;

public final class LenticularUtil {
    /**
     * Tells whether the given file name ends with the given extension.
     *
     * @param fileName  name of the file
     * @param extension The extension to match against e.g. "zip" to get all zip files
     * @return true if the file name ends in "." followed by the extension
     */
    public static boolean hasExtension(final String fileName, final String extension) {
        // The match is case-sensitive: "a.ZIP" does not match "zip". An empty extension matches
        // any name ending in ".".
        return fileName.endsWith("." + extension);
    }
}
