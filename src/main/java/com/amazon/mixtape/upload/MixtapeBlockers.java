package com.amazon.mixtape.upload;

/**
 * The blockers the library itself sets; their names are stored in the blocker_name columns.
 */
public final class MixtapeBlockers {

    private MixtapeBlockers() {
    }

    /** Hold a whole queue back. */
    public enum QueueBlockers { WAN, BACK_OFF, NO_NETWORK, PAUSED }

    /** Hold one request back. */
    public enum RequestBlockers { INSUFFICIENT_STORAGE, NO_ACTIVE_SUBSCRIPTION_FOUND }
}
