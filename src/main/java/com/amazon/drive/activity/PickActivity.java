package com.amazon.drive.activity;

import android.app.FragmentManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.fragment.ExportDialogFragment;
import com.amazon.drive.fragment.NavigationFragment;
import com.amazon.drive.metric.Metric;
import com.amazon.drive.metric.MetricsReporter;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.model.UserAction;
import com.amazon.drive.task.DownloadTask;
import com.amazon.drive.task.ExportTask;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.ui.NoNetworkDialogFragment;
import com.amazon.drive.util.Optional;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that lets the user pick Drive files and returns them to the calling app.
 */
public class PickActivity extends AppCompatActivity implements ExportDialogFragment.ExportListener,
                                                               NavigationFragment.NavigationFragmentCallbackListener
{
    private static final String TAG = PickActivity.class.toString();
    private static final String METRIC_SOURCE = PickActivity.class.getSimpleName();

    private MetricsReporter mMetricsReporter;

    /**
     * Reporter for business metrics created for this activity.
     */
    private BusinessMetricReporter mBusinessMetricReporter;

    /**
     * The mime type to filter which items are displayed in this activity.
     */
    private String mMIMETypeFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pick);

        mMetricsReporter = MetricsReporter.getInstance(ApplicationScope.mContext);
        mBusinessMetricReporter = ApplicationScope.getBusinessMetricReporter();

        // MIME type filter displays only items of certain type.  For example, only show image files in gallery app.
        Intent receivedIntent = getIntent();
        // A caller that sets no type (a PICK of a collection) may pick any type, as with */*. It
        // is passed unchanged to every NavigationFragment.
        mMIMETypeFilter = receivedIntent.getType() == null ? "*/*" : receivedIntent.getType();
        final Toolbar toolbar = (Toolbar)findViewById(R.id.duke_nukem_toolbar);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true); //back arrow
        toolbar.setNavigationContentDescription(R.string.navigation_button_content_desc);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
                                             {
                                                 @Override
                                                 //onclick of back arrow
                                                 public void onClick(View v)
                                                 {
                                                     onBackPressed();
                                                 }
                                             }
        );
        final float toolbarElevation = getResources().getDimension(R.dimen.toolbar_elevation);
        ViewCompat.setElevation(toolbar, toolbarElevation);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // This check runs on every resume, so signing out while the picker is in the background
        // sends the user back to sign-in.
        if (!ApplicationScope.getIdentityManager().isAccountRegistered())
        {
            /* User is not signed in. Go to sign in activity.
         If result code is 0, user couldn't sign in. Finish this activity.
         Otherwise remain in this activity.*/
            Intent intent = SignInActivity.newIntent(this, false);
            // This request code must match requestCodeSignIn in onActivityResult, or a failed
            // sign-in will no longer close the picker.
            final int result = 0;
            startActivityForResult(intent, result);
        }
        else
        {
            // User signed in. Prepare the root directory view in the navigation fragment.
            FragmentManager fragmentManager = getFragmentManager();
            final ViewGroup mainContainer = (ViewGroup)findViewById(R.id.main_container);

            // The root folder is added only while the container is empty. Later resumes, such as
            // returning from sign-in or from a dialog, keep the folder the user was browsing. The
            // root is not put on the back stack, so Back at the root leaves the activity.
            if (mainContainer.getChildCount() == 0)
            {
                final String rootFolderId = null;  // null selects the root directory.
                final String rootFolderName = getString(R.string.folders_list_root_name);
                fragmentManager.beginTransaction()
                               .replace(R.id.main_container, NavigationFragment.newInstance(rootFolderId, rootFolderName,
                                                                                            mMIMETypeFilter, UserAction.DOWNLOAD))
                               .commit();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // User couldn't sign in.
        final int requestCodeSignIn = 0;
        // 0 equals RESULT_CANCELED, which is what a cancelled sign-in returns.
        final int resultCodeFinish = 0;
        if (requestCode == requestCodeSignIn && resultCode == resultCodeFinish)
        {
            finish();
        }
    }

    /**
     * Checks back stack status to determine back action.
     */
    @Override
    public void onBackPressed()
    {
        if (getFragmentManager().getBackStackEntryCount() > 0)
        {
            // If the back stack contains transaction, remove the previous one and present the parent folder.
            getFragmentManager().popBackStackImmediate();
        }
        else
        {
            // Cancellation is recorded only when Back leaves from the root folder. Popping folders
            // on the way up is not counted.
            mMetricsReporter.recordCount(METRIC_SOURCE, Metric.ATTACHMENT_CANCELLED, 1);
            mBusinessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.AttachmentCancelled);

            // If the back stack is empty, follow normal back button behavior.
            super.onBackPressed();
        }
    }


    /**
     * Callback for the click on container when user opens a folder.
     */
    @Override
    public final void onFolderNavigation(final String parentId, final String parentName)
    {
        final NavigationFragment navFragment = NavigationFragment.newInstance(parentId, parentName, mMIMETypeFilter,
                                                                              UserAction.DOWNLOAD);
        getFragmentManager().beginTransaction()
                            .replace(R.id.main_container, navFragment)
                            .addToBackStack(null)
                            .commit();
    }

    /**
     * Callback when the parent folder is loaded.
     */
    @Override
    public final void onParentFolderLoad(final String ruleId, final boolean isProtectedFolder)
    {
        // No need to do anything in this activity.
    }

    /**
     * Callback from NavigationFragment to set name of current node, which will be set as title.
     */
    @Override
    public final void onNavigationFragmentReloaded(NavigationFragment navFragment)
    {
        final Optional<String> nodeName = Optional.fromNullable(navFragment.mParentName);
        // A null parent name marks the root folder, which has no name of its own.
        final String title = nodeName.mHasValue ?  nodeName.get() : getString(R.string.folders_list_root_name);
        setTitle(title);
    }

    /**
     * Callback for file export to temp directory and retrieve URI.  Upon loading export dialog, the file is exported,
     * then it triggers callback onExportCompleted to display file URI and picked activity result.
     */
    @Override
    public final void onFileNavigation(final String nodeId)
    {
        ArrayList<String> nodeIdList = new ArrayList<>();
        nodeIdList.add(nodeId);

        // The dialog does the export and reports back through onExportCompleted, with a list that
        // holds only this one node.
        ExportDialogFragment.newInstance(nodeIdList).show(getFragmentManager(), null);
    }

    /**
     * Callback originating from ExportDialogFragment containing export temp URIs.  Sets result of current
     * activity using URIs that can be acquired by the calling app.
     */
    @Override
    public final void onExportCompleted(List<Uri> publicUris, List<String> mimeTypes,
                                  List<ExportTask.ExportResult> failedResults)
    {
        Optional<Intent> resultIntent;

        // Any exported URI counts as success, even when failedResults is not empty; those failures
        // are then neither reported to the user nor counted, and only the URIs that did export are
        // returned.
        if (publicUris.size() > 0) {

            // The intent serves only as the result payload for setResult; the component it names
            // is never started.
            Intent intent = new Intent(PickActivity.this, PickActivity.class);

            // Grant the receiving app temporary read access to the URIs.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (publicUris.size() == 1) {
                // mimeTypes must hold at least as many entries as publicUris, and index 0 has to
                // describe the same file as the first URI.
                intent.setDataAndType(publicUris.get(0), mimeTypes.get(0));

            } else {
                // There is no ClipData constructor that allows an array of URIs to be set, as such, setDataAndType
                // cannot be used as it will always overwrite the first ClipData item's data

                final String[] array = mimeTypes.toArray(new String[mimeTypes.size()]);
                // The ClipData description carries every MIME type, while each item carries only a
                // URI; the first item is passed to the constructor and the rest are appended in
                // order, so the caller sees the URIs in export order.
                ClipData clipData = new ClipData("", array, new ClipData.Item(publicUris.get(0)));
                for (int i = 1; i < publicUris.size(); i++)
                {
                    clipData.addItem(new ClipData.Item(publicUris.get(i)));
                }

                intent.setClipData(clipData);
            }

            resultIntent = Optional.of(intent);
        }
        else
        {
            resultIntent = Optional.absent();
        }

        // On failure the activity stays open, with no result set, so the user can pick another
        // file. The failure count may be zero if the export produced neither URIs nor failures.
        if (!resultIntent.mHasValue) {
            mMetricsReporter.recordCount(METRIC_SOURCE, Metric.ATTACHMENT_FAILED, failedResults.size());

            // A single no-network failure takes priority: only that dialog is shown, and the other
            // failures are not reported.
            for(ExportTask.ExportResult exportResult : failedResults) {
                // An ERROR_NO_NETWORK result is shown with a NoNetworkDialogFragment
                if(exportResult.downloadResultCode == DownloadTask.DownloadResultCode.ERROR_NO_NETWORK) {
                    NoNetworkDialogFragment.newInstance().show(getFragmentManager());
                    return;
                }
            }
            // No network error found; show a generic error
            ErrorDialogFragment.newGenericErrorInstance().show(getFragmentManager());
            return;
        }

        logMetrics(mimeTypes);

        setResult(RESULT_OK, resultIntent.get());
        finish();
    }

    /**
     * Records a stateless metric for each exported file.
     *
     * @param mimeTypes MIME Types of exported files
     */
    private void logMetrics(final List<String> mimeTypes)
    {
        // Log business and operational metrics that tracks what file types were exported.

        final String defaultMIMEType = "";
        for (String mimeType : mimeTypes)
        {
            String fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);

            if (fileExtension != null)
            {
                mMetricsReporter.recordCount(METRIC_SOURCE, "ADDED_ATTACHMENT_" + fileExtension, 1);
            }
            else
            {
                mMetricsReporter.recordCount(METRIC_SOURCE, "ADDED_ATTACHMENT_" + defaultMIMEType, 1);
            }

            // Log business metrics with extension and file type.
            mBusinessMetricReporter.recordEventWithEventTag(METRIC_SOURCE, BusinessMetric.AddedAttachment, fileExtension);
        }
    }
}
