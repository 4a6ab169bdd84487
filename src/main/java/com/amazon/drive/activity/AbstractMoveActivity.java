/*
 * Provides a folder-picker screen for moving items, made of a toolbar, a confirmation bar and a
 * container that shows one NavigationFragment per folder. Opening a folder puts a new fragment on
 * the back stack and the up button pops it, while mStackCount tracks the depth to show or hide
 * that button. Each reloaded fragment reports its parent id and name, which become the target for
 * folder creation and for the subclass's startMove. OK hides the screen behind a progress bar
 * before startMove runs, and Cancel finishes with RESULT_CANCELED.
 */
package com.amazon.drive.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.fragment.CreateFolderDialogFragment;
import com.amazon.drive.fragment.NavigationFragment;
import com.amazon.drive.util.Optional;
import com.amazon.mixtape.service.MixtapeCloudDriveServiceClient;

import java.util.ArrayList;

abstract class AbstractMoveActivity extends Activity implements NavigationFragment.NavigationFragmentCallbackListener {
    /**
     * Key read from the savedInstanceState bundle in onCreate; its value is shown as the toolbar
     * subtitle.
     */
    protected static final String SUBTITLE_KEY = "SUBTITLE";
    /**
     * Key for the node id list that onCreate reads and then hands to every NavigationFragment it
     * creates.
     */
    protected static final String DISABLED_NODES_KEY = "DISABLED_NODES";
    protected MixtapeCloudDriveServiceClient mCDSClient;
    protected String mCurrentParentId;
    protected String mCurrentParentName;
    private String mSubtitle;
    private View mMoveDialogLayout;
    private View mToolBarContainer;
    private View mNavigationFragmentContainer;
    private View mConfirmationBarContainer;
    private ProgressBar mProgressBar;
    /**
     * Depth below the starting fragment: 0 is the first list, and each onFolderNavigation adds
     * one.
     */
    private int mStackCount;
    private TextView mTitleTextView;
    private ImageButton mNavigateUpButton;
    private ArrayList<String> mDisabledNodeIds;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCDSClient = ApplicationScope.getInstance().getCloudDriveServiceClient();
        // The subtitle must be set before createView runs, because createView copies it into the
        // subtitle view once and does not update it later.
        mSubtitle = savedInstanceState.getString(SUBTITLE_KEY);
        mDisabledNodeIds = savedInstanceState.getStringArrayList(DISABLED_NODES_KEY);
        View contentView = createView();
        setContentView(contentView);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The first fragment has a null parent id and name, and mStackCount stays 0 for it, so the
        // counter only counts fragments added by onFolderNavigation.
        ft.addToBackStack(null);
        ft.add(R.id.move_dialog_navigation_fragment_container, NavigationFragment.newInstance(null, null, mDisabledNodeIds));
        ft.commit();
    }

    public View createView() {
        mMoveDialogLayout = this.getLayoutInflater().inflate(R.layout.move_dialog_activity, null);
        mConfirmationBarContainer = mMoveDialogLayout.findViewById(R.id.move_dialog_confirmation_bar);
        mToolBarContainer = mMoveDialogLayout.findViewById(R.id.move_dialog_toolbar);
        mNavigationFragmentContainer = mMoveDialogLayout.findViewById(R.id.move_dialog_navigation_fragment_container);
        mProgressBar = (ProgressBar) mMoveDialogLayout.findViewById(R.id.move_dialog_progress_bar);

        ImageButton createFolderButton = (ImageButton) mMoveDialogLayout.findViewById(R.id.move_dialog_create_folder_button);
        createFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startCreateFolderFlow();
            }
        });

        mNavigateUpButton = (ImageButton) mMoveDialogLayout.findViewById(R.id.move_dialog_navigate_up_button);
        mNavigateUpButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                navigateUp();
            }
        });

        mTitleTextView = (TextView) mMoveDialogLayout.findViewById(R.id.move_dialog_toolbar_title);

        TextView subtitleTextView = (TextView) mMoveDialogLayout.findViewById(R.id.move_dialog_toolbar_subtitle);
        subtitleTextView.setText(mSubtitle);

        Button okButton = (Button) mMoveDialogLayout.findViewById(R.id.move_dialog_ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Hiding the toolbar, confirmation bar and list first means the OK button is gone
                // while startMove works, so it cannot be tapped again.
                showProgressBar();
                startMove();
            }
        });

        Button cancelButton = (Button) mMoveDialogLayout.findViewById(R.id.move_dialog_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                cancelMove();
            }
        });

        return mMoveDialogLayout;
    }

    protected void showProgressBar() {
        mToolBarContainer.setVisibility(View.GONE);
        mConfirmationBarContainer.setVisibility(View.GONE);
        mNavigationFragmentContainer.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }


    protected void cancelMove() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override public void onFolderNavigation(String parentId, String parentName) {
        NavigationFragment nextFragment = NavigationFragment.newInstance(parentId, parentName, mDisabledNodeIds);
        getFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.move_dialog_navigation_fragment_container, nextFragment)
                .commit();
        // For example, going root, then A, then B leaves the count at 2; only the step from 0 to 1
        // makes the up button visible.
        ++mStackCount;

        if (mStackCount == 1) {
            mNavigateUpButton.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onNavigationFragmentReloaded(NavigationFragment navigationFragment) {
        Optional<String> parentName = navigationFragment.getParentNodeName();
        // With no parent name, the title falls back to the root name string.
        mTitleTextView.setText(parentName.isPresent() ? parentName.get() : getString(R.string.move_dialog_root_name));
        // These fields hold the folder currently shown; folder creation and subclasses read them
        // as the move target.
        mCurrentParentId = navigationFragment.getParentNodeId().get();
        mCurrentParentName = navigationFragment.getParentNodeName().get();
    }

    private void navigateUp() {
        // The counter drops before the pop; once it reaches 0, the button turns INVISIBLE, which
        // keeps its space in the toolbar.
        --mStackCount;
        getFragmentManager().popBackStack();
        if (mStackCount == 0) {
            mNavigateUpButton.setVisibility(View.INVISIBLE);
        }
    }

    private void startCreateFolderFlow() {
        // The new folder is created under the folder currently shown, as last reported by
        // onNavigationFragmentReloaded.
        CreateFolderDialogFragment dialogFragment = CreateFolderDialogFragment.newInstance(mCurrentParentId);
        dialogFragment.show(getFragmentManager(), null);
    }

    /**
     * Subclasses do the move into mCurrentParentId; this runs after showProgressBar has hidden the
     * picker.
     */
    abstract void startMove();
}
