package com.amazon.drive.util;

import java.io.File;
import java.io.IOException;

public final class DriveFileUtils {

    /**
     * Compares the canonical path of a file with the canonical path
     * of another folder to determine if one path is a child of the other.
     *
     * @param filePath file path to test
     * @param folderPath folder path
     * @return true if filePath is a child of folderPath otherwise false
     */
    public static boolean pathIsChildOfDirectory(final String filePath, final String folderPath)
            throws IOException {
        final File file = new File(filePath);
        final File folder = new File(folderPath);
        // Canonical forms resolve ".", ".." and symlinks, so "/a/b/../c" is tested as "/a/c".
        // Canonicalization failure throws IOException.
        final String filePathCanonical = file.getCanonicalFile().getPath();
        final String folderPathCanonical = folder.getCanonicalFile().getPath();
        // Match whole path segments so that "/a/bc" is not treated as a child of "/a/b"
        final String folderPrefix = folderPathCanonical.endsWith(File.separator)
                ? folderPathCanonical : folderPathCanonical + File.separator;
        // The folder itself counts as a child. Only root "/" already ends in a separator, so it is
        // not doubled.
        return filePathCanonical.equals(folderPathCanonical) || filePathCanonical.startsWith(folderPrefix);
    }

}
