package com.amazon.boombox.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A helper class to pass our frame rate.
 */
public class FpsCalculator
        implements FpsMeter {
    private static final String TAG = FpsCalculator.class.getName();

    /**
     * Default window length. Frame rate is computed over this amount of time.
     */
    public static final long DEFAULT_TIME_WINDOW = 1000;

    /**
     * Delay between samples. Each measured delta is this delay plus however long the looper was
     * busy.
     */
    private final long MINIMUM_SLEEP_MS = 15L;
    private final Handler mHandler;
    private final FpsRunnable mRunnable;
    private final ConcurrentLinkedQueue<FpsListener> mListeners = new ConcurrentLinkedQueue<>();
    /**
     * Volatile because the values are written on the looper thread and may be read from any
     * thread.
     */
    private volatile float mAverageFps = 0;
    private volatile long mMaxJitter = 0;

    /**
     * @param looper     the looper to run calculations off.
     * @param timeWindow the size in milliseconds of the time window to compute the average over.
     */
    public FpsCalculator(Looper looper,
                         long timeWindow) {
        this.mHandler = new Handler(looper);
        this.mRunnable = new FpsRunnable(timeWindow);
    }

    /**
     * Uses the {@code Looper} from the main thread and default window length.
     */
    public FpsCalculator() {
        this(DEFAULT_TIME_WINDOW);
    }

    /**
     * Uses the {@code Looper} from the main thread and a given window length.
     *
     * @param timeWindow the size in milliseconds of the time window to compute the average over.
     */
    public FpsCalculator(long timeWindow) {
        this(Looper.getMainLooper(), timeWindow);
    }

    /**
     * Uses the given {@code Looper} and default window length.
     *
     * @param looper the looper to run calculations off.
     */
    public FpsCalculator(Looper looper) {
        this(looper, DEFAULT_TIME_WINDOW);
    }

    /**
     * Start calculating FPS.
     * <p/>
     * You should call this when your activity is either initialized or resumed.
     */
    public void start() {
        Log.d(TAG, "Started calculator.");
        // Reset so that the first delta after a pause does not include the paused time.
        mRunnable.mPreviousTime = System.currentTimeMillis();
        mRunnable.suspended = false;
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, MINIMUM_SLEEP_MS);
    }

    /**
     * Stop calculating FPS.
     * <p/>
     * You should call this when your activity pauses or finishes.
     */
    public void stop() {
        Log.d(TAG, "Stopped calculator.");
        // No callbacks are removed. The next pending run sees the flag, does not repost, and the
        // loop ends there.
        mRunnable.suspended = true;
    }

    /**
     * Frames per second, averaged.
     */
    @Override
    public float getFps() {
        return mAverageFps;
    }

    @Override
    public long getMaxJitter() {
        return mMaxJitter;
    }

    @Override
    public void addListener(FpsListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(FpsListener listener) {
        mListeners.remove(listener);
    }

    private void notifyListeners() {
        // Listeners are called on the calculator's looper thread, once per sample.
        for (FpsListener listener : mListeners) {
            listener.onChange(this);
        }
    }

    private class Measurement {
        public long time;
        public long delta;
        public long jitter;
    }

    private class FpsRunnable
            implements Runnable {
        private final static float ONE_SECOND = 1e3f;
        public volatile boolean suspended = true;
        private final TreeSet<Measurement> mJitterTree;
        private final LinkedList<Measurement> mMeasurementArray;
        private final float mTimeWindow;
        public long mPreviousTime;
        private long mDeltaSum = 0;

        public FpsRunnable(float timeWindow) {
            mPreviousTime = System.currentTimeMillis();
            mJitterTree = new TreeSet<>(new JitterSorter());
            mMeasurementArray = new LinkedList<>();
            mTimeWindow = timeWindow;
        }

        @Override
        public void run() {
            if (!suspended) {
                final long currentTime = System.currentTimeMillis();
                final long delta = currentTime - mPreviousTime;

                Measurement head = mMeasurementArray.peekFirst();
                // Compute jitter before computing FPS.
                final long jitter = (head == null) ? 0 : (delta - head.delta);

                mDeltaSum += delta;

                // Drop the oldest measurements outside the window, reusing the last one dropped.
                Measurement discarded = null;
                // At least one older measurement is always kept, so a single long delta never
                // empties the window.
                while (mDeltaSum > mTimeWindow && mMeasurementArray.size() > 1) {
                    discarded = mMeasurementArray.removeLast();
                    // It must leave the tree before its fields are overwritten, because the tree
                    // orders entries by jitter and time.
                    mJitterTree.remove(discarded);
                    mDeltaSum -= discarded.delta;
                }

                if (discarded == null) {
                    discarded = new Measurement();
                }
                discarded.time = currentTime;
                discarded.delta = delta;
                discarded.jitter = jitter;
                mMeasurementArray.addFirst(discarded);
                mJitterTree.add(discarded);

                // Example: 60 samples summing to 1000 ms gives 60 / 1.0 = 60 fps.
                mAverageFps = mMeasurementArray.size() / (mDeltaSum / ONE_SECOND);

                // The tree is never empty here, and it sorts the largest jitter first.
                mMaxJitter = mJitterTree.first().jitter;

                mPreviousTime = currentTime;

                notifyListeners();

                mHandler.postDelayed(mRunnable, MINIMUM_SLEEP_MS);
            }
        }
    }

    private class JitterSorter
            implements Comparator<Measurement> {
        @Override
        public int compare(Measurement lhs, Measurement rhs) {
            // Descending by jitter; equal jitter is ordered by time, so distinct samples are not
            // merged as duplicates.
            int result = (int) (rhs.jitter - lhs.jitter);
            if (result == 0) {
                result = (int) (lhs.time - rhs.time);
            }
            return result;
        }
    }
}
