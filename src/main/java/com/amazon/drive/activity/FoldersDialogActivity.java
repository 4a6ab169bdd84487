/*
 * Shared base for dialogs that let the user browse folders and run a subclass-defined startAction
 * on the folder on screen when OK is pressed. Folder levels are NavigationFragments stacked in one
 * container, and each gets the disabled node ids read from the saved state. mStackCount counts
 * forward navigations so the up button can be hidden once back at the first level. Fragment
 * callbacks keep mCurrentParentId and mCurrentParentName matched to the visible folder and set the
 * OK and create-folder controls from that folder's add-files permission.
 */
package com.amazon.drive.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.cds.NodeActionLookup;
import com.amazon.drive.fragment.CreateFolderDialogFragment;
import com.amazon.drive.fragment.NavigationFragment;
import com.amazon.drive.model.UserAction;
import com.amazon.drive.util.Optional;
import com.amazon.mixtape.persist.MixtapePersistClient;

import java.util.ArrayList;

/**
 * This class provides a common base for various Folders dialog activities. It depends on a slightly custom
 * implementation of {@link NavigationFragment} to perform some of its operations. This is to allow
 * {@link NavigationFragment} to be embedable and not rely on other custom components like
 * toolbars/actionbars/etc.
 */
abstract class FoldersDialogActivity extends AppCompatActivity
                                     implements CreateFolderDialogFragment.CreateFolderCallbackListener,
                                     NavigationFragment.NavigationFragmentCallbackListener {

    /**
     * Fetched in onCreate for subclasses to use.
     */
    protected MixtapePersistClient mCDSClient;

    private ImageButton createFolderButton;

    /**
     * Shown when mStackCount goes from 0 to 1 and hidden when it drops back to 0.
     */
    ImageButton mNavigateUpButton;

    private TextView mTitleTextView;

    private Button okButton;

    private View mContainer;

    /** Subtitle string for current folder dialog */
    private String mSubtitle;

    /**
     * The current stack count, number of fragments that have been added to the stack. Mostly used for maintaining
     * back history and the up arrow.
     */
    int mStackCount;

    protected String mCurrentParentId;

    protected String mCurrentParentName;

    protected View mDialogLayout;

    /**
     * Read from the saved state and handed to every NavigationFragment this class creates.
     */
    private ArrayList<String> mDisabledNodeIds;

    private NodeActionLookup nodeActionLookup;

    /**
     * Child classes can implement for different functionality
     */
    abstract void startAction();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationScope.getInstance();
        mCDSClient = ApplicationScope.getCloudDriveServiceClient();

        // Both values come from the saved-state bundle under "SUBTITLE" and "DISABLED_NODES" and
        // are read without a null check, so onCreate needs a non-null bundle.
        mSubtitle = savedInstanceState.getString("SUBTITLE");
        mDisabledNodeIds = savedInstanceState.getStringArrayList("DISABLED_NODES");

        nodeActionLookup = ApplicationScope.getNodeActionLookup();

        mDialogLayout = getLayoutInflater().inflate(R.layout.move_dialog_activity, null);
        mContainer = mDialogLayout.findViewById(R.id.content_container);
        createFolderButton = (ImageButton) mDialogLayout.findViewById(R.id.move_dialog_create_folder_button);
        createFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // The new folder is created inside the folder on screen; onFolderCreated then
                // navigates into it.
                CreateFolderDialogFragment.newInstance(mCurrentParentId).show(getFragmentManager(), null);
            }
        });
        mNavigateUpButton = (ImageButton) mDialogLayout.findViewById(R.id.move_dialog_navigate_up_button);
        mNavigateUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Example: after entering two folders the count is 2. Two up presses bring it to 0
                // and hide the button, leaving the first fragment showing.
                mStackCount--;
                getFragmentManager().popBackStack();
                if (mStackCount == 0) {
                    mNavigateUpButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        mTitleTextView = (TextView) mDialogLayout.findViewById(R.id.move_dialog_toolbar_title);
        TextView subtitleTextView = (TextView) mDialogLayout.findViewById(R.id.move_dialog_toolbar_subtitle);
        subtitleTextView.setText(mSubtitle);

        okButton = (Button) mDialogLayout.findViewById(R.id.move_dialog_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                startAction();
            }
        });

        Button cancelButton = (Button) mDialogLayout.findViewById(R.id.move_dialog_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                cancelAction();
            }
        });

        this.setContentView(mDialogLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ask the user to sign in if no account has been registered
        if (!ApplicationScope.getIdentityManager().isAccountRegistered()) {
            startActivityForResult(SignInActivity.newIntent(this, false), 0);
        } else if (getFragmentManager().findFragmentById(R.id.move_dialog_navigation_fragment_container) == null) {
            final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack(null);
            // Null id and name start at the top level, which gets the root label as its title.
            fragmentTransaction.add(R.id.move_dialog_navigation_fragment_container, NavigationFragment
                    .newInstance(null, null, mDisabledNodeIds));
            fragmentTransaction.commit();
        }
    }

    /**
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelling sign-in closes the dialog; other results leave it open, and onResume checks
        // the account again.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * Cancels the dialog and finishes the activity
     */
    protected void cancelAction() {
        FoldersDialogActivity.this.setResult(Activity.RESULT_CANCELED);
        FoldersDialogActivity.this.finish();
    }

    @Override
    public void onFolderCreated(final String parentNodeId, final String parentNodeName) {
        onFolderNavigation(parentNodeId, parentNodeName);
    }

    @Override
    public void onFolderNavigation(final String parentNodeId, final String parentNodeName) {
        final NavigationFragment newNavigation =
                NavigationFragment.newInstance(parentNodeId, parentNodeName, mDisabledNodeIds);
        getFragmentManager().beginTransaction().addToBackStack(null)
            .replace(R.id.move_dialog_navigation_fragment_container, newNavigation)
            .commit();

        // Only the step from 0 to 1 needs to reveal the button; later steps leave it visible.
        mStackCount++;
        if (mStackCount == 1) {
            mNavigateUpButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFileNavigation(final String nodeId) {
        // Nothing to do in folder selection as we don't show files
    }

    @Override
    public void onNavigationFragmentReloaded(final NavigationFragment fragment) {
        final Optional<String> nodeName = Optional.fromNullable(fragment.mParentName);
        // A null name is shown as the root label.
        mTitleTextView.setText(nodeName.mHasValue ? nodeName.get() : getString(R.string.move_dialog_root_name));
        mCurrentParentId = Optional.fromNullable(fragment.mParentNodeId).get();
        mCurrentParentName = Optional.fromNullable(fragment.mParentName).get();

        // Reset on each reload; onParentFolderLoad may then disable OK and hide create-folder for
        // the folder's rules.
        okButton.setEnabled(true);
        createFolderButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onParentFolderLoad(final String ruleId, final boolean isProtectedFolder) {
        // OK is allowed unless ADD_FILES is among the actions disallowed for this rule and
        // protected flag.
        final boolean showOk =
            !nodeActionLookup.disallowedUserActionsForNode(ruleId, isProtectedFolder).contains(UserAction.ADD_FILES);
        okButton.setEnabled(showOk);
        createFolderButton.setVisibility(showOk ? View.VISIBLE : View.INVISIBLE);
    }
}
