/*
 * Checks the names CacheManager gives cached files. Each file sits in a directory named after the
 * node id. Its name joins the cache type, the content digest, an optional size and an extension. A
 * docx conversion is stored as pdf.
 */
package com.amazon.drive.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.amazon.drive.cache.CacheManager.CacheFileType;
import com.amazon.drive.util.Optional;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    /**
     * Keeps only the last three path components, so the assertions do not depend on where the
     * cache root is. The file must sit at least two directories deep, or getParentFile returns
     * null.
     */
    private static String path(final File file) {
        return file.getParentFile().getParentFile().getName() + "/" + file.getParentFile().getName()
                + "/" + file.getName();
    }

    @Test
    public void filesLiveUnderTheNodeAndAreKeyedByMd5() {
        assertEquals("a/abc/original_d41.jpg",
                path(CacheManager.getCachedFile(CacheFileType.ORIGINAL, "abc", "d41", "jpg")));
        assertEquals("a/abc/thumbnail_d41_2048.jpg", path(CacheManager.getCachedFile(
                CacheFileType.THUMBNAIL, "abc", "d41", "jpg", Optional.of(2048))));
        assertEquals("a/abc/document_conversion_d41.pdf", path(CacheManager.getCachedFile(
                CacheFileType.DOCUMENT_CONVERSION, "abc", "d41", "docx")));
        // The same content maps to the same file; new content to a new one.
        assertEquals(CacheManager.getCachedFile(CacheFileType.ORIGINAL, "abc", "d41", "jpg"),
                CacheManager.getCachedFile(CacheFileType.ORIGINAL, "abc", "d41", "jpg"));
        // Changing only the digest gives a different file, so changed content does not map onto
        // the file cached for older content.
        assertNotEquals(CacheManager.getCachedFile(CacheFileType.ORIGINAL, "abc", "d41", "jpg"),
                CacheManager.getCachedFile(CacheFileType.ORIGINAL, "abc", "e52", "jpg"));
    }
}
