package com.amazon.boombox.util;

/**
 * Reports a rolling frame-rate average and the largest recent jitter in milliseconds, and notifies
 * listeners after each sample.
 */
public interface FpsMeter {
    /**
     * Frames per second, averaged.
     */
    float getFps();

    /**
     * Maximum recent frame rate delta/jitter.
     */
    long getMaxJitter();

    /**
     * Add a listener for frame rate change callbacks.
     */
    void addListener(FpsListener listener);

    /**
     * Remove a listener registered with {@link #addListener}.
     */
    void removeListener(FpsListener listener);

    /**
     * Interface definition for a callback to be called when the frame rate changes.
     */
    interface FpsListener {
        void onChange(FpsMeter meter);
    }
}
