/*
 * Lets a holder lock and unlock paging.
 */
package com.amazon.drive.ui;

public interface LockingPagerHolder {
    void lockPager();

    void unlockPager();
}
