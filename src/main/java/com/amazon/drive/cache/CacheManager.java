package com.amazon.drive.cache;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.model.Transform;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.drive.util.Optional;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Utility class for cache.
 */
public class CacheManager {
    private static final String TAG = CacheManager.class.toString();

    /**
     * Resolved once when the class loads, so ApplicationScope.mContext must be set before
     * CacheManager is first used.
     */
    private static final File mAppCacheDir = ApplicationScope.mContext.getCacheDir();

    /**
     * Cache file type and file it's name.
     */
    public enum CacheFileType {
        /**
         * Arguments are md5 then extension. THUMBNAIL takes md5, view box, extension.
         * DOCUMENT_CONVERSION takes md5 only, with a fixed extension.
         */
        ORIGINAL("original_%s.%s"),
        THUMBNAIL("thumbnail_%s_%d.%s"),
        DOCUMENT_CONVERSION("document_conversion_%s." + Transform.DOCUMENT_CONVERSION.mExtension);

        String fileNameFormat;

        CacheFileType(String fileNameFormat) {
            this.fileNameFormat = fileNameFormat;
        }
    }

    /**
     * Checked exception thrown when node is not availble on local node cache.
     */
    public static class NodeNotFoundException extends Exception {

        public NodeNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * Returns the File for specified cache file info.
     * To determine if the file is cached, call {@link File#exists()}
     *
     * @param cacheFileType The {@link CacheFileType}
     * @param nodeId Node Id
     * @param md5 Md5 of the file content
     * @param extension The file extension of the content
     * @param viewBox View box size, used for thumbnails
     * @return The {@link File} representing the cache file
     */
    public static File getCachedFile(CacheFileType cacheFileType, String nodeId, String md5,
            String extension, Optional<Integer> viewBox) {
        // The file name depends on content md5, not node id. A node whose content changes
        // therefore maps to a new file.
        String fileName;
        switch (cacheFileType) {
            case ORIGINAL:
                fileName = String.format(cacheFileType.fileNameFormat, md5, extension);
                break;
            case THUMBNAIL:
                // THUMBNAIL requires a present viewBox. The four-argument overload always passes
                // absent.
                fileName = String.format(cacheFileType.fileNameFormat, md5, viewBox.get(), extension);
                break;
            case DOCUMENT_CONVERSION:
                fileName = String.format(cacheFileType.fileNameFormat, md5);
                break;

            // Reached only if a new CacheFileType is added without a case here.
            default:
                throw new IllegalArgumentException("Invalid cache file type: " + cacheFileType.toString());

        }
        // Layout is cacheDir/<first char of nodeId>/<nodeId>/<fileName>. For example, node "abc",
        // md5 "d41", view box 200, "jpg" gives cache/a/abc/thumbnail_d41_200.jpg. An empty nodeId
        // throws StringIndexOutOfBoundsException.
        return new File(new File(new File(mAppCacheDir, nodeId.substring(0, 1)), nodeId), fileName);
    }

    /**
     * Returns the File for specified cache file info.
     * To determine if the file is cached, call {@link File#exists()}
     *
     * @param cacheFileType The {@link CacheFileType}
     * @param nodeId Node Id
     * @param md5 Md5 of the file content
     * @param extension The file extension of the content
     * @return The {@link File} representing the cache file
     */
    public static File getCachedFile(CacheFileType cacheFileType, String nodeId, String md5,
            String extension) {
        return getCachedFile(cacheFileType, nodeId, md5, extension, Optional.<Integer>absent());
    }

    /**
     * Get cache file for given node Id with transform.
     *
     * @param resolver Content provider for file's metadata.
     * @param nodeId Id of the node.
     * @param cacheFileType Type Enum for cache.
     * @param viewBox View box size for thumbnails.
     *
     * @return The {@link File} representing the cache file.
     *
     * @throws NodeNotFoundException If no node exists in local store.
     */
    public static File getCacheFile(ContentResolver resolver, String nodeId,
            CacheManager.CacheFileType cacheFileType, Optional<Integer> viewBox) throws CacheManager.NodeNotFoundException {
        Cursor nodeCursor = null;
        try {
            Uri nodeUri = ContentProviderUtil.getNodeUri(ApplicationScope.getIdentityManager().getMAPAccountSharedPref(), nodeId);
            String[] nodeProjection = {
                "content_md5",
                "content_extension"
            };
            nodeCursor = resolver.query(nodeUri, nodeProjection, null, null, null);
            // A null cursor or no matching row both mean the node is unknown locally.
            if (nodeCursor == null || !nodeCursor.moveToFirst()) {
                throw new CacheManager.NodeNotFoundException("Could not fetch node properties for determining cache key");
            }
            String md5 = nodeCursor.getString(nodeCursor.getColumnIndex("content_md5"));
            String extension =  nodeCursor.getString(nodeCursor.getColumnIndex("content_extension"));
            // Either column may be null. It is then formatted as the text "null" in the file name.
            return getCachedFile(cacheFileType, nodeId, md5, extension, viewBox);

        } finally {
            // Runs on success and on NodeNotFoundException alike. closeQuietly tolerates the null
            // cursor left when the query was never made.
            IOUtils.closeQuietly(nodeCursor);
        }
    }

    /**
     * Clear the cache directory for this application.
     *
     * @return True, if cache deleted successfully. False, if an exception occured.
     */
    public static boolean clearCacheDir() {
        try {
            // Removes the cache directory itself as well as its contents. Anything writing a
            // cached file afterwards must recreate parent directories.
            FileUtils.deleteDirectory(mAppCacheDir);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Failed to delete cache directory", e);
            return false;
        }
    }
}
