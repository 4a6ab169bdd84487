package com.amazon.mixtape.service;

/**
 * Before the total is known, total is 0.0, so a ratio must handle a zero total.
 */
public interface SyncProgressObserver {
	/**
	 * Called when progress on the current sync changes. Note that determining the
	 * total may take some time and initially both parameters will be 0.0
	 * @param progress The current progress
	 * @param total The total amount
	 */
	public void onProgressUpdate(double progress, double total);
}
