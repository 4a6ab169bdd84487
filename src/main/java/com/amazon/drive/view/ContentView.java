/*
 * Maps each drawer content choice to the resource id of its drawer menu item.
 */
package com.amazon.drive.view;

import com.amazon.drive.R;

public enum ContentView {
    FOLDERS(R.id.folders_drawer_item), SETTINGS(R.id.settings_drawer_item);

    private final int mViewId;

    ContentView(int viewId) {
        mViewId = viewId;
    }
}
