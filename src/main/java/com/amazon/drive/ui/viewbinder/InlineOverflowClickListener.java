/*
 * Callbacks fired when a row's overflow icon is tapped: Upload for queued uploads and Node for
 * stored files and folders. Both receive the overflow menu resource and the menu item ids to hide
 * from it.
 */
package com.amazon.drive.ui.viewbinder;

import com.amazon.mixtape.upload.UploadService;

import java.util.Collection;

public interface InlineOverflowClickListener {
    interface Upload {
        void onOverflowClick(final UploadService uploadService,
                             final int uploadId,
                             final String filePath,
                             final String readableUploadState,
                             final int overflowMenu,
                             final Collection<Integer> removedMenuItems);
    }

    interface Node {
        void onOverflowClick(final String nodeId,
                             final String nodeName,
                             final int overflowMenu,
                             final Collection<Integer> removedMenuItems);
    }
}
