/*
 * Hosts the local media picker. It sets up the toolbar and passes the target folder id and name
 * from the launching intent to the picker fragment, which is kept across recreation through the
 * saved state. When upload is called it shows an upload dialog fragment and sets a result with the
 * number of files. onUploadTaskCompleted then finishes the activity.
 */
package com.amazon.drive.picker.external;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.amazon.drive.R;
import com.amazon.drive.fragment.UploadTaskFragment;
import com.amazon.drive.ui.FolderSelectBarFragment;

import java.util.ArrayList;

/**
 * An activity to show a list of local media items from the android device the activity is running on.
 * The activity is using {@link LocalMediaPickerActivityFragment} to do all the work.
 */
public class LocalMediaPickerActivity extends AppCompatActivity
        implements UploadTaskFragment.UploadTaskCompletedCallback,
        FolderSelectBarFragment.FolderSelectUploader {

    private static String LOCAL_MEDIA_PICKER_FRAGMENT_KEY = "LocalMediaPickerActivityFragment";
    public static String UPLOADED_NUMBER = "uploaded_number";

    private LocalMediaPickerActivityFragment localMediaPickerActivityFragment;

    private String mParentNodeId;

    private String mParentNodeName;

    @Override
    protected void onCreate(
            final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_media_picker);

        Toolbar toolbar = (Toolbar) findViewById(R.id.duke_nukem_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ViewCompat.setElevation(toolbar, getResources().getDimension(R.dimen.toolbar_elevation));
        // getStringExtra gives null when an extra is absent, and that null is passed on to the
        // fragment.
        mParentNodeId = getIntent().getStringExtra("current_node_id_extra_key");
        mParentNodeName = getIntent().getStringExtra("current_node_name_extra_key");

        // On recreation the fragment is fetched from the saved state instead of being built again,
        // and the replace below puts whichever instance was chosen into the container.
        if (savedInstanceState != null) {
            localMediaPickerActivityFragment
                    = (LocalMediaPickerActivityFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, LOCAL_MEDIA_PICKER_FRAGMENT_KEY);
        } else {
            localMediaPickerActivityFragment
                    = LocalMediaPickerActivityFragment.newInstance(mParentNodeId, mParentNodeName);
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.localMediaPickerActivityFragmentContainer,
                        localMediaPickerActivityFragment)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(
            final Bundle outState) {

        super.onSaveInstanceState(outState);

        // Stores the fragment under the same key that onCreate reads back.
        getSupportFragmentManager()
                .putFragment(outState, LOCAL_MEDIA_PICKER_FRAGMENT_KEY,
                        localMediaPickerActivityFragment);
    }

    @Override
    public final void onUploadTaskCompleted() { finish(); }

    @Override
    public final void upload(ArrayList<Uri> files, String parent) {
        // The list is copied before it goes to the upload dialog, so later changes to the caller's
        // list do not reach it.
        UploadTaskFragment fragment = UploadTaskFragment.newInstance(new ArrayList<>(files), parent, false);
        fragment.show(getFragmentManager(), LocalMediaPickerActivity.class.toString());

        final Intent intent = new Intent();
        // The result carries the number of files and is set before the activity finishes, so the
        // caller receives it once onUploadTaskCompleted ends the activity.
        intent.putExtra(UPLOADED_NUMBER, files.size());
        setResult(RESULT_OK, intent);
    }
}
