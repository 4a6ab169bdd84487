package com.amazon.mixtape.upload;

/**
 * Upload progress is as it sounds: the progress of an {@link UploadRequest}.
 * This object allows a user of the sdk to determine how much of the {@link UploadRequest} is complete
 *
 */
public final class UploadProgress {
    /**
     * Creates an UploadProgress object with the total of progress and the max that that progress
     * can be.  Together
     * these two can determine the percent of completeness
     * @param progress the current progress of the total
     * @param maxProgress the total number progress that can be expected
     */
    public UploadProgress(final long progress, final long maxProgress) {
        // Neither value is checked here. The percent complete is progress / maxProgress, so 250 of
        // 1000 is 25%.
        this.mProgress = progress;
        this.mMaxProgress = maxProgress;
    }

    /**
     * The max progress expected for this progress.
     */
    private final long mMaxProgress;
    /**
     * The current progress for this update
     */
    long mProgress;
}
