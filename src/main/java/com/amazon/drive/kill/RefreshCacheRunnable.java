/*
 * Wraps KillSwitchManager.refreshCache in a Runnable so the blocking refresh can run on a
 * background thread or executor.
 */
package com.amazon.drive.kill;

public final class RefreshCacheRunnable implements Runnable {
    final KillSwitchManager killSwitchManager;

    public RefreshCacheRunnable(KillSwitchManager killSwitchManager) {
        this.killSwitchManager = killSwitchManager;
    }

    @Override
    public final void run() {
        killSwitchManager.refreshCache();
    }
}
