package com.amazon.drive.ui;

/**
 * Implemented by components that can intercept back presses.
 */
public interface OnBackPressedHandler {

    /**
     * Called when back is pressed.
     * @return true if the back press was handled
     */
    boolean onBackPressed();
}
