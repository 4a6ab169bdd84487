/*
 * Inflates the navigation drawer and turns taps on its folders and settings items into a
 * content-view choice that is passed to the hosting activity. The activity must implement the
 * nested listener; onAttach checks this by casting and fails at attach time if it does not.
 */
package com.amazon.drive.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.drive.R;
import com.amazon.drive.view.ContentView;

public class DrawerFragment extends Fragment implements View.OnClickListener {

    public static String TAG = DrawerFragment.class.toString();

    private NewViewSelectedListener mCallback;

    public static interface NewViewSelectedListener {
        public void newViewSelected(ContentView contentView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.drawer_fragment, container, false);
        rootView.findViewById(R.id.folders_drawer_item).setOnClickListener(this);
        rootView.findViewById(R.id.settings_drawer_item).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host without the interface fail as soon as the fragment
            // attaches, with a message naming the activity, instead of on the first click.
            mCallback = (NewViewSelectedListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NewViewSelectedListener");
        }
    }

    @Override
    public void onClick(View view) {
        // Only the two drawer items registered in onCreateView reach this method; any other id
        // falls through the switch and is ignored.
        switch (view.getId()) {
            case R.id.folders_drawer_item:
                mCallback.newViewSelected(ContentView.FOLDERS);
                break;
            case R.id.settings_drawer_item:
                mCallback.newViewSelected(ContentView.SETTINGS);
                break;
        }
    }
}
