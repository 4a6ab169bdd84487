package com.amazon.drive.fragment.preview;

/**
 * Interface for PreviewFragments to listen to move events of the ViewPager
 */
public interface PagerMoveListener {
    /**
     * Called when a page has just started moving to becoming the new primary page
     */
    void onPageBeganMoving();
}
