package com.amazon.clouddrive.internal.utils;

public final class ThreadUtil {

    private ThreadUtil() {
    }

    /**
     * @throws InterruptedException if the current thread was interrupted; the flag is cleared
     */
    public static void checkIfInterrupted() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException("The thread was interrupted.");
        }
    }
}
