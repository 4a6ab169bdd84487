package com.amazon.drive.fragment;

/**
 * The interface for Activities that can hide, show and toggle their ActionBar.
 */
public interface HideableActionBarHolder {

    /**
     * Hides the action bar when shown and shows it when hidden.
     */
    public void toggleActionBarVisibility();

    public void hideActionBar();

    public void showActionBar();

    /**
     * Called when the back button is pressed.
     */
    public void onBackPressed();

}
