package com.amazon.drive.task;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cache.CacheManager;
import com.amazon.drive.fragment.DataWarningDialogFragment;
import com.amazon.drive.model.NodeProperties;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.drive.util.NetworkConnectivityUtil;

import java.io.File;
import java.util.List;

/**
 * Check the network connectivity on the device and determine whether a user
 * would need to be warned before starting the download (for large transfers over cellular).
 */
public final class CheckDownloadConditionsTask extends ListenableTask {

    /**
     * The result codes specific to {@link CheckDownloadConditionsTask}.
     */
    public enum Result {
        NETWORK_GOOD,
        NO_NETWORK,
        LARGE_DOWNLOAD_OVER_CELLULAR,
    }

    private final List<String> mNodeIds;

    /**
     * Create a new instance.
     *
     * @param nodeIds
     *            A list of nodeIds that need to be checked if they are all in the local cache.
     */
    public CheckDownloadConditionsTask(final List<String> nodeIds) {
        mNodeIds = nodeIds;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        // Check if all nodeIds are cache.
        long downloadSize = 0;
        // Only nodes whose original file is missing from the cache add to the size. With sizes of
        // 2, 5 and 10 MB where the second is cached, downloadSize is 12 MB.
        final List<NodeProperties> properties = ContentProviderUtil.getNodeProperties(mNodeIds);
        for (final NodeProperties prop : properties) {
            final File cacheFile = CacheManager.getCachedFile(CacheManager.CacheFileType.ORIGINAL,
                    prop.nodeId, prop.md5, prop.extension);
            if (!cacheFile.exists()) {
                // The file is not in local cache.
                downloadSize += prop.size;
            }
        }

        // This is also reached for an empty node list. It returns without checking connectivity,
        // because nothing needs downloading.
        if (downloadSize == 0) {
            // All files are local cache.
            return Result.NETWORK_GOOD;
        }
        // Connectivity is checked before the data warning, so being offline reports NO_NETWORK
        // whatever the size.
        if (!NetworkConnectivityUtil.isConnected(ApplicationScope.mContext)) {
            return Result.NO_NETWORK;
        } else if (DataWarningDialogFragment.needsDataWarning(downloadSize)) {
            return Result.LARGE_DOWNLOAD_OVER_CELLULAR;
        } else {
            // there is a good network connection
            return Result.NETWORK_GOOD;
        }
    }
}
