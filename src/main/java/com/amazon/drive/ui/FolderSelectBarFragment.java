package com.amazon.drive.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.activity.FolderSelectDialogActivity;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.picker.external.LocalMediaItem;

import java.util.ArrayList;

/**
 * A {@link android.support.v4.app.DialogFragment} that provides the ability
 * for users to choose a sub-folder within Cloud Drive to upload the selected Files into.
 * <p>
 * Activities that launch this Fragment should implement
 * {@link com.amazon.drive.ui.FolderSelectBarFragment.FolderSelectUploader} and
 * the upload function to perform the desired upload behavior.
 */
public class FolderSelectBarFragment extends DialogFragment
{
    private static final String TAG = FolderSelectBarFragment.class.toString();
    private static final String METRIC_SOURCE = FolderSelectBarFragment.class.getSimpleName();

    /**
     * Listener for interaction events with this Fragment
     */
    private FolderSelectUploader mListener;

    /** Metric reporter */
    private BusinessMetricReporter businessMetricReporter;

    /** TextView that displays the destination folder name for the upload */
    private TextView mDestinationFolderButton;

    /** Node id of the folder to display the contents of and upload items to */
    private String mDestinationNodeId;

    /** Node name of the destination folder. Used when displaying the current folder on screen. */
    private String mDestinationNodeName;

    /** Contains the list of items to upload to Cloud Drive */
    public ArrayList<LocalMediaItem> mSelectedItems;

    /** Node ids of the directory parents to {@link com.amazon.drive.ui.FolderSelectBarFragment#mDestinationNodeId} */
    private ArrayList<String> mNavigationParentIds;

    /** Node names of the directory parents to {@link com.amazon.drive.ui.FolderSelectBarFragment#mDestinationNodeName} */
    private ArrayList<String> mNavigationParentNames;

    /**
     * The arguments carry the starting folder. A null name is shown as the default root folder
     * label.
     */
    public static FolderSelectBarFragment newInstance(String currentParentNodeId, String currentParentNodeName)
    {
        Bundle args = new Bundle();
        args.putString("current_folder_id", currentParentNodeId);
        args.putString("current_folder_name", currentParentNodeName);

        FolderSelectBarFragment fragment = new FolderSelectBarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // If the activity does not implement FolderSelectUploader, mListener stays null, and an
        // upload tap then only records the metric.
        if (activity instanceof FolderSelectUploader)
        {
            mListener = (FolderSelectUploader) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Restored state wins over the arguments, so the chosen folder, its parent chain and the
        // selection survive recreation. These keys must match onSaveInstanceState.
        if (savedInstanceState != null)
        {
            mDestinationNodeId = savedInstanceState.getString("destination_node_id");
            mDestinationNodeName = savedInstanceState.getString("destination_node_name");
            mNavigationParentIds = savedInstanceState.getStringArrayList("navigation_parent_node_ids");
            mNavigationParentNames = savedInstanceState.getStringArrayList("navigation_parent_node_names");
            // mSelectedItems is assigned only here or through the public field. It must be
            // non-null before either button is tapped, because both click handlers read it.
            mSelectedItems = savedInstanceState.getParcelableArrayList("selected_items");
        }
        else
        {
            //base this fragment initially off of the encoded id and nodeName information
            mDestinationNodeId = args.getString("current_folder_id");
            mDestinationNodeName = args.getString("current_folder_name");
            // The parent chains start empty. Results from the picker fill them in
            // onActivityResult.
            mNavigationParentIds = new ArrayList<String>();
            mNavigationParentNames = new ArrayList<String>();
        }

        businessMetricReporter = ApplicationScope.getBusinessMetricReporter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mFolderBarFragmentView = inflater.inflate(R.layout.folder_select_bar, container, false);

        mDestinationFolderButton = (TextView) mFolderBarFragmentView.findViewById(R.id.destination_folder_button);
        mDestinationFolderButton.setText(generateDisplayedDestinationName());
        mDestinationFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Passes the current destination, the number of selected items and both parent
                // chains to the folder picker.
                Intent intent = FolderSelectDialogActivity.newIntent(getContext(), mDestinationNodeId, mDestinationNodeName, mSelectedItems.size(),
                        mNavigationParentIds, mNavigationParentNames);
                // This request code must match the case in onActivityResult, or the picker's
                // result is ignored.
                startActivityForResult(intent, 1001);
            }
        });

        Button mUploadButton  = (Button) mFolderBarFragmentView.findViewById(R.id.external_upload_button);
        mUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                businessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.MediaPageUploadClick);
                // URIs are collected in selection order. An empty selection still calls upload,
                // with an empty list.
                ArrayList<Uri> files = new ArrayList<Uri>();
                for(LocalMediaItem file : mSelectedItems)
                {
                    files.add(file.fileUri);
                }
                if (mListener != null)
                {
                    mListener.upload(files, mDestinationNodeId);
                }
            }
        });


        return mFolderBarFragmentView;

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These keys mirror the ones read in onCreate. Renaming either side loses that value after
        // recreation.
        outState.putString("destination_node_id", mDestinationNodeId);
        outState.putString("destination_node_name", mDestinationNodeName);
        outState.putParcelableArrayList("selected_items", mSelectedItems);

        outState.putStringArrayList("navigation_parent_node_ids", mNavigationParentIds);
        outState.putStringArrayList("navigation_parent_node_names", mNavigationParentNames);
    }

    /**
     * Generates destination name of selected directory
     *
     * @return the String name of the current destination node
     */
    private String generateDisplayedDestinationName()
    {
        String displayedDestinationName;

        // A null name means the root folder, which has no stored name.
        if (mDestinationNodeName == null)
        {
            displayedDestinationName = getString(R.string.default_root_folder);
        }
        else
        {
            displayedDestinationName = mDestinationNodeName;
        }

        return displayedDestinationName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 1001:
                // A cancelled or any other result code keeps the previous destination and parent
                // chains.
                if (resultCode == Activity.RESULT_OK)
                {
                    // The fields are updated before the label refresh because
                    // generateDisplayedDestinationName reads them. A null name from the result
                    // shows the root label.
                    mDestinationNodeId = data.getStringExtra("RESULT_NEW_DESTINATION_ID");
                    mDestinationNodeName = data.getStringExtra("RESULT_NEW_DESTINATION_NAME");
                    mDestinationFolderButton.setText(generateDisplayedDestinationName());

                    //get navigation parent names and node ids
                    mNavigationParentIds = data.getStringArrayListExtra("result_navigation_parent_node_ids");
                    // Both parent chains are replaced wholesale and handed to the next picker
                    // launch.
                    mNavigationParentNames = data.getStringArrayListExtra("result_navigation_parent_node_names");
                }
                break;
        }
    }

    /**
     * Callback Interface for the {@link FolderSelectBarFragment} that allows for activities containing that Fragment
     * to respond to upload calls.
     */
    public interface FolderSelectUploader
    {

        /**
         * Uploads a list of URIs to a folder with the passed node id
         *
         * @param files the list of URIs to upload
         * @param destinationId the destination node id to upload the file into
         */
        public void upload(ArrayList<Uri> files, final String destinationId);
    }
}
