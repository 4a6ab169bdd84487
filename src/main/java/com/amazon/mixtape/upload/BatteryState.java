package com.amazon.mixtape.upload;

import com.amazon.clouddrive.utils.Optional;
import com.amazon.mixtape.utils.Lazy;

/**
 * Holds the battery percent, charging state and power save mode.
 * Values are stored in member variables.
 *
 */
public final class BatteryState {

    /**
     * The single instance is created on the first get(); the private constructor prevents any
     * other instance.
     */
    private static final Lazy<BatteryState> INSTANCE = new Lazy<BatteryState>() {
        @Override
        public BatteryState instantiateItem() {
            return new BatteryState();
        }
    };

    /** @see #INSTANCE */
    public static BatteryState getInstance() {
        return INSTANCE.get();
    }

    /** @see #getInstance() */
    private BatteryState() {
        // no direct construction
    }

    /**
     * Using {@link Optional} for the measured fields so that measured
     * parameters can be told apart from unmeasured ones.
     */

    Optional<Integer> mBatteryPercent = Optional.absent();
    /**
     * All three fields stay absent until a measurement is stored; callers must check isPresent()
     * before get().
     */
    Optional<Boolean> mIsCharging = Optional.absent();
    Optional<Boolean> mIsPowerSaveMode = Optional.absent();
}
