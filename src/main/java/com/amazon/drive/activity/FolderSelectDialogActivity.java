/*
 * Runs a dialog-styled screen where the user picks the destination folder for one or more uploads,
 * then returns the choice to the caller as an activity result. Each folder level is a
 * NavigationFragment placed in one container by back-stacked replace transactions. The fragment
 * reports back through the callback methods, which update the title, the current parent and the
 * button states. Two path stacks track ancestry: mPreviousPathStack holds the ancestors passed in
 * by the caller, and mCurrentPathStack holds the folders left while navigating here. On OK both
 * paths are joined, caller's path first, and returned with the chosen folder.
 */
package com.amazon.drive.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.NodeActionLookup;
import com.amazon.drive.fragment.CreateFolderDialogFragment;
import com.amazon.drive.fragment.NavigationFragment;
import com.amazon.drive.metric.business.BusinessMetric;
import com.amazon.drive.metric.business.BusinessMetricReporter;
import com.amazon.drive.model.UserAction;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.drive.util.Optional;

import java.util.ArrayList;

/**
 * This class provides a common base for providing a destination selection dialog at time of upload.
 * It depends on a slightly custom implementation of {@link NavigationFragment} to perform some of its operations.
 * This is to allow {@link NavigationFragment} to be embeddable and not rely on other custom components like
 * toolbars/actionbars/etc.
 */
public class FolderSelectDialogActivity extends Activity
                                        implements CreateFolderDialogFragment.CreateFolderCallbackListener,
                                        NavigationFragment.NavigationFragmentCallbackListener {

    /**
     * Source name recorded with the set-location click metric in startAction.
     */
    private static final String METRIC_SOURCE = FolderSelectDialogActivity.class.getSimpleName();

    /**
     * Log tag, built from the fully qualified class string rather than the simple name.
     */
    static final String TAG = FolderSelectDialogActivity.class.toString();

    /**
     * Shown at start only when a starting folder was passed in, and after any forward navigation;
     * hidden whenever a reload lands on the root or a null parent.
     */
    private ImageButton mNavigateUpButton;

    private TextView mTitleTextView;

    /**
     * Enabled again on every fragment reload, then possibly disabled by onParentFolderLoad when
     * the folder forbids adding files.
     */
    private Button okButton;

    /**
     * Follows the same add-files rule as the OK button: visible only where files may be added.
     */
    private ImageButton createFolderButton;

    /** Subtitle string for current folder select dialog */
    private String mSubtitle;

    /**
     * Starts as the caller's destination and is overwritten with the visible folder when OK is
     * pressed.
     */
    private String mCurrentDestinationNodeId;

    private String mCurrentDestinationNodeName;

    protected View mDialogLayout;

    /**
     * Folder currently on screen, set each time a NavigationFragment reports a reload; it is the
     * parent for new folders and the result of OK.
     */
    protected String mCurrentParentId;

    protected String mCurrentParentName;

    /**
     * Read once in onCreate and compared against mCurrentParentId to hide the up button at the top
     * level.
     */
    private String rootNodeId;

    private NodeActionLookup nodeActionLookup;

    private BusinessMetricReporter businessMetricReporter;

    /**
     * Ancestors supplied through the intent; the up button pops from it only once
     * mCurrentPathStack is empty.
     */
    NodeIdsAndNamesStack mPreviousPathStack;

    /**
     * Gets one id/name entry per forward navigation, namely the folder being left, so the up
     * button can return to it.
     */
    NodeIdsAndNamesStack mCurrentPathStack;

    /**
     * Factory method for creating a new intent for the folderSelectDialogActivity.
     * 
     * @param context the context used to build the intent
     * @param nodeId ID of the current destination folder
     * @param nodeName name of the current destination folder
     * @param numberOfUploads the number of items to be stored
     * @param parentNodeIDs the list of parent node ids above the current parent node
     * @param parentNodeNames the list of parent node names above the current parent node
     * @return An {@link Intent} for starting a {@link FolderSelectDialogActivity}
     */
    public static Intent newIntent(final Context context, final String nodeId, final String nodeName,
            final int numberOfUploads, final ArrayList<String> parentNodeIDs, final ArrayList<String> parentNodeNames) {
        // These extra keys must match the strings read back in onCreate.
        final Intent intent = new Intent(context, FolderSelectDialogActivity.class);
        intent.putExtra("CURRENT_DESTINATION_NODE_ID", nodeId);
        intent.putExtra("CURRENT_DESTINATION_NODE_NAME", nodeName);
        intent.putExtra("NUMBER_OF_UPLOADS", numberOfUploads);
        intent.putExtra("navigation_parent_node_ids", parentNodeIDs);
        intent.putExtra("navigation_parent_node_names", parentNodeNames);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A null state is swapped for an empty Bundle before it reaches super.onCreate.
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }

        businessMetricReporter = ApplicationScope.getBusinessMetricReporter();
        rootNodeId = ContentProviderUtil.getRootNodeID(getContentResolver());

        mCurrentDestinationNodeId = getIntent().getStringExtra("CURRENT_DESTINATION_NODE_ID");
        mCurrentDestinationNodeName = getIntent().getStringExtra("CURRENT_DESTINATION_NODE_NAME");
        int numberOfUploads = getIntent().getIntExtra("NUMBER_OF_UPLOADS", 0);
        ArrayList<String> navigationParentNodeIds =
                getIntent().getStringArrayListExtra("navigation_parent_node_ids");
        ArrayList<String> navigationParentNodeNames =
                getIntent().getStringArrayListExtra("navigation_parent_node_names");
        // Ids and names arrive as two parallel lists and are expected to line up position by
        // position.
        mPreviousPathStack = new NodeIdsAndNamesStack(navigationParentNodeIds, navigationParentNodeNames);
        mCurrentPathStack = new NodeIdsAndNamesStack();
        // Should have at least one upload
        if (numberOfUploads == 0) {
            // A missing extra reads as 0 and fails here too; the check runs before super.onCreate.
            throw new IllegalArgumentException("Number of upload should be at least 1");
        }

        super.onCreate(savedInstanceState);

        // With 1 upload the single-item subtitle is used; with 3, the multiple-item string is
        // formatted with 3.
        mSubtitle = numberOfUploads == 1 ? getString(R.string.select_folder_dialog_subtitle_single) : getString(
                R.string.select_folder_dialog_subtitle_multiple, numberOfUploads);
        nodeActionLookup = ApplicationScope.getNodeActionLookup();

        mDialogLayout = getLayoutInflater().inflate(R.layout.folder_select_dialog_activity, null);
        createFolderButton =
                (ImageButton) mDialogLayout.findViewById(R.id.folder_select_dialog_create_folder_button);
        createFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // The new folder goes inside the folder on screen; when it is created,
                // onFolderCreated opens it.
                CreateFolderDialogFragment.newInstance(mCurrentParentId).show(getFragmentManager(), null);
            }
        });

        mNavigateUpButton =
                (ImageButton) mDialogLayout.findViewById(R.id.folder_select_dialog_navigate_up_button);
        mNavigateUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Folders entered in this session are unwound first: popping both the path stack
                // and the fragment back stack brings the previous fragment back.
                if (!mCurrentPathStack.isEmpty()) {
                    mCurrentPathStack.pop();
                    getFragmentManager().popBackStack();
                } else {
                    // Once session history is used up, the parent comes from the caller's path, or
                    // from the content provider if that is empty too. A new fragment is pushed
                    // because no fragment for that folder exists on the back stack.
                    String parentId;
                    String parentName;
                    if (!mPreviousPathStack.isEmpty()) {
                        // pop yields a pair: index 0 is the node id, index 1 its name.
                        String parentIdAndName[] = mPreviousPathStack.pop();
                        parentId = parentIdAndName[0];
                        parentName = parentIdAndName[1];
                    } else {
                        ContentProviderUtil.NodeIdNamePair parentNodeIdAndName =
                                ContentProviderUtil.getParentFolder(mCurrentParentId).get();
                        parentId = parentNodeIdAndName.mNodeId;
                        parentName = parentNodeIdAndName.mNodeName;
                    }
                    final NavigationFragment newNavigation =
                            NavigationFragment.newInstance(parentId, parentName);
                    getFragmentManager().beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.folder_select_dialog_navigation_fragment_container, newNavigation)
                            .commit();
                }
            }
        });
        // With no starting folder, the up button keeps whatever visibility the layout gives it.
        if (null != mCurrentDestinationNodeId) {
            mNavigateUpButton.setVisibility(View.VISIBLE);
        }
        mTitleTextView = (TextView) mDialogLayout.findViewById(R.id.folder_select_dialog_toolbar_title);
        TextView subtitleTextView =
                (TextView) mDialogLayout.findViewById(R.id.folder_select_dialog_toolbar_subtitle);
        subtitleTextView.setText(mSubtitle);

        okButton = (Button) mDialogLayout.findViewById(R.id.folder_select_dialog_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                startAction();
            }
        });

        Button cancelButton = (Button) mDialogLayout.findViewById(R.id.folder_select_dialog_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                cancelAction();
            }
        });

        // The layout was inflated with no parent and is installed as the whole content view here.
        this.setContentView(mDialogLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ask the user to sign in if no account has been registered
        if (!ApplicationScope.getIdentityManager().isAccountRegistered()) {
            // Request code 0 is matched in onActivityResult.
            startActivityForResult(SignInActivity.newIntent(this, false), 0);
        } else if (getFragmentManager().findFragmentById(
                R.id.folder_select_dialog_navigation_fragment_container) == null) {
            // The starting destination is only loaded when no folder is shown yet, so coming back
            // to this activity keeps the folder the user was in.
            final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // The initial folder is also added to the back stack.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.folder_select_dialog_navigation_fragment_container,
                    NavigationFragment.newInstance(mCurrentDestinationNodeId, mCurrentDestinationNodeName));
            fragmentTransaction.commit();
        }
    }

    /**
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelling sign-in closes the dialog; any other result leaves it open, and the next
        // onResume checks the account again.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * Performs select destination action on the currently visible folder
     */
    protected final void startAction() {
        Log.i(TAG, "#startAction() has been clicked");
        businessMetricReporter.recordEvent(METRIC_SOURCE, BusinessMetric.SetLocationClick);

        // The folder on screen becomes the result, not the destination passed in.
        mCurrentDestinationNodeId = mCurrentParentId;
        mCurrentDestinationNodeName = mCurrentParentName;
        // Fresh lists hold the caller's ancestors followed by the folders left here, the same
        // parallel-list shape newIntent accepts, so the caller can reopen at this spot.
        ArrayList<String> tempIdsArrayList = new ArrayList<String>();
        ArrayList<String> tempNameArrayList = new ArrayList<String>();
        tempIdsArrayList.addAll(mPreviousPathStack.navigationNodeIdsStack);
        tempIdsArrayList.addAll(mCurrentPathStack.navigationNodeIdsStack);
        tempNameArrayList.addAll(mPreviousPathStack.navigationNodeNamesStack);
        tempNameArrayList.addAll(mCurrentPathStack.navigationNodeNamesStack);
        final Intent resultIntent = new Intent();
        resultIntent.putExtra("RESULT_NEW_DESTINATION_ID", mCurrentDestinationNodeId);
        resultIntent.putExtra("RESULT_NEW_DESTINATION_NAME", mCurrentDestinationNodeName);
        resultIntent.putExtra("result_navigation_parent_node_ids", tempIdsArrayList);
        resultIntent.putExtra("result_navigation_parent_node_names", tempNameArrayList);
        // Qualified this is used because the method is also reached from the OK button's anonymous
        // listener.
        FolderSelectDialogActivity.this.setResult(Activity.RESULT_OK, resultIntent);
        FolderSelectDialogActivity.this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog with RESULT_CANCELED instead of popping folder fragments; moving
        // up between folders happens only through the up button.
        cancelAction();
    }

    /**
     * Cancels the dialog and finishes the activity
     */
    protected final void cancelAction() {
        Log.i(TAG, "#cancelAction() has been clicked");
        FolderSelectDialogActivity.this.setResult(Activity.RESULT_CANCELED);
        FolderSelectDialogActivity.this.finish();
    }

    @Override
    public final void onFolderCreated(final String parentNodeId, final String parentNodeName) {
        // A newly created folder is opened at once, exactly as if the user had tapped it.
        onFolderNavigation(parentNodeId, parentNodeName);
    }

    @Override
    public final void onFolderNavigation(final String parentNodeId, final String parentNodeName) {
        final NavigationFragment newNavigation = NavigationFragment.newInstance(parentNodeId, parentNodeName);
        getFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(R.id.folder_select_dialog_navigation_fragment_container, newNavigation)
                .commit();
        // commit() is asynchronous and the new fragment has not reloaded yet, so mCurrentParentId
        // still names the folder being left; that folder is what gets pushed.
        mCurrentPathStack.navigationNodeIdsStack.push(mCurrentParentId);
        mCurrentPathStack.navigationNodeNamesStack.push(mCurrentParentName);
        mNavigateUpButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onFileNavigation(final String nodeId) {
        // Nothing to do in folder selection as we don't show files
    }

    @Override
    public final void onNavigationFragmentReloaded(final NavigationFragment fragment) {
        // A null name is taken to mean the root, which is titled with the root label.
        final Optional<String> nodeName = Optional.fromNullable(fragment.mParentName);
        mTitleTextView.setText(nodeName.mHasValue ? nodeName.get()
                : getString(R.string.select_folder_dialog_root_name));
        mCurrentParentId = Optional.fromNullable(fragment.mParentNodeId).get();
        mCurrentParentName = Optional.fromNullable(fragment.mParentName).get();
        okButton.setEnabled(true);
        createFolderButton.setVisibility(View.VISIBLE);
        // At the root there is nowhere higher to go; onFolderNavigation shows the button again.
        if (mCurrentParentId == null || mCurrentParentId.equals(rootNodeId)) {
            mNavigateUpButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onParentFolderLoad(final String ruleId, final boolean isProtectedFolder) {
        // OK is allowed unless the lookup for this folder's rule and protected flag lists
        // ADD_FILES among the disallowed actions.
        final boolean showOk =
                !nodeActionLookup.disallowedUserActionsForNode(
                        ruleId, isProtectedFolder).contains(UserAction.ADD_FILES);
        okButton.setEnabled(showOk);
        createFolderButton.setVisibility(showOk ? View.VISIBLE : View.INVISIBLE);
    }
}
