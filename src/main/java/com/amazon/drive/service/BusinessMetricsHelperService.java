/*
 * Turns file, folder and rename intents into business metric records on the IntentService worker
 * thread. Callers build an intent with one of the three static factory methods and start the
 * service, and onHandleIntent dispatches on the intent's action string. For a file/folder action
 * it queries the content provider for the kinds of the given nodes, builds a File, Folder or
 * FolderFile prefix for the event tag, and records a counter equal to the node count. A rename
 * outcome records a single event, chosen by the node's kind.
 */
package com.amazon.drive.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.CloudDriveServiceClientManager;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.util.ContentProviderUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Handles file and folder action intents and records the matching business
 * metrics so that we can measure the usage.
 */
public class BusinessMetricsHelperService extends IntentService {

    /**
     * Source name passed to the metric reporter with every metric recorded by this service.
     */
    public static final String METRIC_SOURCE = BusinessMetricsHelperService.class
            .getSimpleName();

    /**
     * Action strings that onHandleIntent matches on; an intent whose action matches none of them
     * records nothing.
     */
    private static final String ACTION_FILE_FOLDER = "file_folder_action";
    private static final String ACTION_RENAME_SUCCESS = "rename_success";
    private static final String ACTION_RENAME_CANCELLED = "rename_cancelled";

    /**
     * Extra keys shared by the factory methods and onHandleIntent; a value written under one key
     * and read under another would arrive as null.
     */
    private static final String EXTRA_NODE_IDS = "nodes";
    private static final String EXTRA_METRIC = "metric";
    private static final String EXTRA_EVENT_TAG = "event_tag";
    private static final String EXTRA_RENAME_NODE_ID = "node_id";

    /**
     * The metric travels as a Serializable extra and is cast back to BusinessMetric on the worker
     * thread, so it must be a BusinessMetric instance.
     */
    public static Intent newFileFolderIntent(Context context,
                                             ArrayList<String> nodes,
                                             BusinessMetric metric,
                                             String eventTag) {
        Intent i = new Intent(context, BusinessMetricsHelperService.class);
        i.setAction(ACTION_FILE_FOLDER);
        i.putStringArrayListExtra(EXTRA_NODE_IDS, nodes);
        i.putExtra(EXTRA_METRIC, metric);
        i.putExtra(EXTRA_EVENT_TAG, eventTag);
        return i;
    }

    /**
     * Only the node id is sent; whether a file or a folder rename is recorded is decided later
     * from the node's kind.
     */
    public static Intent newRenameSuccessIntent(Context context, String nodeId) {
        Intent i = new Intent(context, BusinessMetricsHelperService.class);
        i.setAction(ACTION_RENAME_SUCCESS);
        i.putExtra(EXTRA_RENAME_NODE_ID, nodeId);
        return i;
    }

    public static Intent newRenameCancelledIntent(Context context, String nodeId) {
        Intent i = new Intent(context, BusinessMetricsHelperService.class);
        i.setAction(ACTION_RENAME_CANCELLED);
        i.putExtra(EXTRA_RENAME_NODE_ID, nodeId);
        return i;
    }

    public BusinessMetricsHelperService() {
        // The string names the IntentService worker thread.
        super("FileFolderBusinessMetricsEmitter");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (ACTION_FILE_FOLDER.equals(intent.getAction())) {
            final String eventTag = intent.getStringExtra(EXTRA_EVENT_TAG);
            final ArrayList<String> nodes = intent.getStringArrayListExtra(EXTRA_NODE_IDS);
            final BusinessMetric metric = (BusinessMetric) intent.getSerializableExtra(EXTRA_METRIC);

            // The prefix is joined to the caller's tag with no separator, so tag "Delete" on two
            // folders and one file gives "FolderFileDelete".
            final String eventTagPrefix = getFileFolderEventTagPrefix(getContentResolver(), nodes);

            // The counter value is the number of node ids passed in, e.g. 3 for three selected
            // nodes, whatever their kinds.
            ApplicationScope.getBusinessMetricReporter().recordCounterWithEventTag(METRIC_SOURCE,
                    metric, nodes.size(), eventTagPrefix + eventTag);
        } else if (ACTION_RENAME_SUCCESS.equals(intent.getAction())) {
            final String kind = ContentProviderUtil.getKind(
                    intent.getStringExtra(EXTRA_RENAME_NODE_ID));
            // A kind other than FILE or FOLDER records nothing.
            if ("FILE".equals(kind)) {
                ApplicationScope.getBusinessMetricReporter().recordEvent(METRIC_SOURCE,
                        BusinessMetric.FileRenamed);
            } else if ("FOLDER".equals(kind)) {
                ApplicationScope.getBusinessMetricReporter().recordEvent(METRIC_SOURCE,
                        BusinessMetric.FolderRenamed);
            }
        } else if (ACTION_RENAME_CANCELLED.equals(intent.getAction())) {
            final String kind = ContentProviderUtil.getKind(
                    intent.getStringExtra(EXTRA_RENAME_NODE_ID));
            // Same kind check as the success branch, but it records the cancelled metrics.
            if ("FILE".equals(kind)) {
                ApplicationScope.getBusinessMetricReporter().recordEvent(METRIC_SOURCE,
                        BusinessMetric.FileRenameCancelled);
            } else if ("FOLDER".equals(kind)) {
                ApplicationScope.getBusinessMetricReporter().recordEvent(METRIC_SOURCE,
                        BusinessMetric.FolderRenameCancelled);
            }
        }
    }

    /**
     * Retrieves what type of node the event is related to (File/Folder/FileFolder)
     * @param  cResolver the content resolver
     * @param  nodes which the metric is associated with
     */
    private static String getFileFolderEventTagPrefix(final ContentResolver cResolver,
                                              final List<String> nodes) {

        // Set while scanning the cursor; together they pick one of three prefixes.
        boolean hasFiles = false;
        boolean hasFolders = false;

        Cursor nodesCursor = null;
        try {
            final String contentProviderAuthority = CloudDriveServiceClientManager
                    .getCloudNodesProviderAuthority();
            final String customerId = ApplicationScope.getIdentityManager()
                    .getMAPAccountSharedPref();
            nodesCursor = ContentProviderUtil.getNodeKinds(cResolver,
                    contentProviderAuthority, customerId, nodes);

            // Any kind other than FOLDER, including null, counts as a file, and the loop stops
            // once both kinds have been seen because no later row can change the result.
            while (nodesCursor.moveToNext()) {
                String kind = nodesCursor.getString(0);
                if ("FOLDER".equals(kind)) {
                    hasFolders = true;
                } else {
                    hasFiles = true;
                }
                if (hasFiles && hasFolders) {
                    break;
                }
            }
        } finally {
            // Closes the cursor even when the query or the scan throws.
            IOUtils.closeQuietly(nodesCursor);
        }

        // An empty cursor leaves both flags false and falls through to "Folder".
        if (hasFolders && hasFiles) {
            return "FolderFile";
        } else if (hasFiles) {
            return "File";
        } else {
            return "Folder";
        }
    }

}
