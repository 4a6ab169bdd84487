/*
 * Handles menu actions on the node ids selected in the recents list. Every action first checks for
 * a network connection, which shows a dialog and stops when there is none. Download, share and
 * delete open dialogs on the shared fragment manager. Move stops the selection manager from
 * watching adapter data and starts the move activity through the recents fragment. The method
 * returns true for download, share and delete, and false when offline, for move, and for unknown
 * items.
 */
package com.amazon.drive.recents;

import android.app.FragmentManager;
import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;

import com.amazon.drive.R;
import com.amazon.drive.activity.MoveDialogActivity;
import com.amazon.drive.fragment.DeleteItemFragment;
import com.amazon.drive.fragment.PublicURLShareDialogFragment;
import com.amazon.drive.fragment.SystemDownloadDialogFragment;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.multiselect.MultiSelectView;
import com.amazon.drive.ui.NoNetworkDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class RecentsMultiSelectView implements MultiSelectView {

    private final String TAG = RecentsMultiSelectView.class.toString();
    private final SystemDownloadDialogFragment.Listener downloadListener;
    private final MetricsReporter metricsReporter;
    private final String metricsSourceName;
    private final String deleteEventTag;
    private final FragmentManager fragmentManager;


    private RecentsFragment recentsFragment;

    public RecentsMultiSelectView(FragmentManager fragmentManager, String metricsSourceName, MetricsReporter metricsReporter, String deleteEventTag, SystemDownloadDialogFragment.Listener listener, RecentsFragment recentsFragment) {
        this.fragmentManager = fragmentManager;
        this.metricsSourceName = metricsSourceName;
        this.metricsReporter = metricsReporter;
        this.deleteEventTag = deleteEventTag;
        this.downloadListener = listener;
        this.recentsFragment = recentsFragment;
    }

    @Override
    public final boolean handleMenuActionForNodeIds(MenuItem item, List<String> nodeIds) {

        // When there is no network, the helper has already shown its dialog, so nothing else runs
        // and the action counts as not handled.
        if (NoNetworkDialogFragment.createAndShowIfNoNetwork(recentsFragment.getActivity())) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.download:
                // The metric counts the selected nodes, so a download of 3 selected ids records 3.
                metricsReporter.recordCount(metricsSourceName, Metric.DOWNLOAD_INITIATED_FOLDER_VIEW, nodeIds.size());
                // The list becomes an array sized to the list, e.g. 3 ids give a String[3].
                SystemDownloadDialogFragment dialogFragment = SystemDownloadDialogFragment.newInstance(nodeIds.toArray(new String[nodeIds.size()]));
                dialogFragment.setListener(downloadListener);
                dialogFragment.show(fragmentManager, null);
                return true;

            case R.id.move:
                // The selection manager stops observing adapter data before the move activity is
                // started.
                recentsFragment.multiSelectManager.unregisterAdapterDataObserver();
                Log.i(TAG,"Move button has been clicked");
                Intent intent = MoveDialogActivity.newIntent(recentsFragment.getActivity(), new ArrayList<>(nodeIds));
                // The result comes back to the recents fragment's onActivityResult with request
                // code 1000.
                recentsFragment.startActivityForResult(intent, 1000);
                // Move returns false even though it started an activity, unlike the dialog
                // actions.
                return false;
            case R.id.share:
                // The ids are copied into a new ArrayList for the dialog factory.
                PublicURLShareDialogFragment.newInstance(new ArrayList<>(nodeIds)).show(fragmentManager, null);
                return true;
            case R.id.delete:
                // The delete dialog also gets the event tag passed to the constructor.
                DeleteItemFragment deleteItemFragment = DeleteItemFragment.newInstance(new ArrayList<>(nodeIds), deleteEventTag);
                deleteItemFragment.show(fragmentManager, null);
                return true;
            default:
                return false;
        }
    }


}
