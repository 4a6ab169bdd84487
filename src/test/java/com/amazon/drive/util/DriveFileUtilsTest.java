/*
 * Checks DriveFileUtils.pathIsChildOfDirectory on four pairs: a nested file, the folder itself
 * against a trailing slash, a sibling that shares a name prefix, and a path that climbs out with
 * "..".
 */
package com.amazon.drive.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The upload cleanup's path check: only files inside the upload folder may be deleted. */
public class DriveFileUtilsTest {
    @Test
    public void pathIsChildOfDirectoryMatchesWholeSegmentsAfterCanonicalizing() throws Exception {
        assertTrue(DriveFileUtils.pathIsChildOfDirectory("/data/uploads/1/a.jpg", "/data/uploads"));
        assertTrue(DriveFileUtils.pathIsChildOfDirectory("/data/uploads", "/data/uploads/"));
        // "/data/uploadsX" starts with the string "/data/uploads" but is a different segment, so
        // it is refused.
        assertFalse(DriveFileUtils.pathIsChildOfDirectory("/data/uploadsX/a.jpg", "/data/uploads"));
        // The ".." resolves to "/data/secret", which lies outside the folder.
        assertFalse(DriveFileUtils.pathIsChildOfDirectory("/data/uploads/../secret", "/data/uploads"));
    }
}
