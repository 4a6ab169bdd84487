/*
 * Finds an already cached thumbnail that can stand in for a node's image, trying the grid size
 * first and then the list size.
 */
package com.amazon.drive.util;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cache.CacheManager;
import com.amazon.drive.model.NodeProperties;

import java.io.File;

public final class PlaceholderUtil {
    /**
     * Both sizes are read once when the class loads, through ApplicationScope.mContext, so that
     * context must be set before first use. The cast drops the fraction of the pixel dimension;
     * for example, 120.6 becomes 120.
     */
    private static final int PLACEHOLDER_VIEW_BOX_GRID = (int) ApplicationScope.mContext
            .getResources().getDimension(R.dimen.grid_view_thumbnail_size);
    private static final int PLACEHOLDER_VIEW_BOX_LIST = (int) ApplicationScope.mContext
            .getResources().getDimension(R.dimen.folders_list_row_thumbnail_size);

    /**
     * Gets the thumbnail placeholder file cache if it exists
     * @param nodeProperties The Node information
     * @return The thumbnail placeholder from the cache (if it exists)
     */
    public static Optional<File> getPlaceholderFile(final NodeProperties nodeProperties) {
        Optional<File> placeholderFile;
        final File gridViewFile = getThumbnailPlaceholderFile(nodeProperties, PLACEHOLDER_VIEW_BOX_GRID);
        if (gridViewFile.exists()) {
            placeholderFile = Optional.of(gridViewFile);
        } else {
            final File listViewFile = getThumbnailPlaceholderFile(nodeProperties, PLACEHOLDER_VIEW_BOX_LIST);
            if (listViewFile.exists()) {
                placeholderFile = Optional.of(listViewFile);
            } else {
                placeholderFile = Optional.absent();
            }
        }
        return placeholderFile;
    }

    private static File getThumbnailPlaceholderFile(final NodeProperties nodeProperties,
                                                    final int viewBox) {
        // The cache path depends on the node id, md5, extension and pixel size, so the grid and
        // list sizes lead to different files for the same node.
        return CacheManager.getCachedFile(CacheManager.CacheFileType.THUMBNAIL,
                nodeProperties.nodeId,
                nodeProperties.md5,
                nodeProperties.extension,
                Optional.of(Integer.valueOf(viewBox)));
    }
}
