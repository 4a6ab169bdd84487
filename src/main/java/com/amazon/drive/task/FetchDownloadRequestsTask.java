/*
 * Loads the id, name and content size of the given nodes from the nodes content provider in a
 * single query, and turns each row into a Request for the system download dialog. Ids with no
 * matching row simply produce no entry.
 */
package com.amazon.drive.task;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.fragment.SystemDownloadDialogFragment.Request;
import com.amazon.drive.util.ContentProviderUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Async task to fetch the name and size of the file to be downloaded. Data
 * parsed from this task is used by SystemDownloadDialogFragment.
 */
public final class FetchDownloadRequestsTask extends ListenableTask<List<Request>> {
  private final String[] mNodeIds;
  private final ContentResolver mContentResolver;

  public FetchDownloadRequestsTask(ContentResolver contentResolver, String[] nodeIds) {
    this.mNodeIds = nodeIds;
    mContentResolver = contentResolver;
  }

  private List<Request> fetchRequests() {
    final List<Request> result = new ArrayList<Request>();
    Cursor cursor = null;
    try {
      final Uri nodesUri = ContentProviderUtil
          .getNodesUri(ApplicationScope.getIdentityManager().getMAPAccountSharedPref());

      // The selection is "node_id " plus an IN clause built for mNodeIds.length arguments, with
      // the ids themselves bound as selection arguments.
      cursor = mContentResolver.query(nodesUri, new String[] {
          "node_id", "content_size", "name"
      }, "node_id " + ContentProviderUtil.getInString(mNodeIds.length), mNodeIds,
          null);
      // On an empty result moveToFirst fails and isAfterLast is already true, so the loop adds
      // nothing and an empty list is returned.
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        String nodeId = cursor.getString(cursor.getColumnIndex("node_id"));
        String nodeName = cursor.getString(cursor.getColumnIndex("name"));
        long  contentSize = cursor.getLong(cursor.getColumnIndex("content_size"));
        
        result.add(new Request(nodeId, nodeName, contentSize));
        cursor.moveToNext();
      }
    } finally {
      // Runs on every exit path, including a failed query, so the cursor is released.
      IOUtils.closeQuietly(cursor);
    }
    return result;
  }

  @Override
  protected final List<Request> doInBackground(final Void... params) {
    return fetchRequests();
  }
}
