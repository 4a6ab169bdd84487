/*
 * Names each new thread with the given name and a counter starting at 1, such as "name#1" then
 * "name#2", for NamedExecutor's pool.
 */
package com.amazon.identity.auth.device.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @see NamedExecutor
 */
public final class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String mName;

    NamedThreadFactory(final String name) {
        this.mName = name;
    }

    @Override
    public final Thread newThread(final Runnable runnable) {
        // getAndIncrement keeps numbers unique under concurrent thread creation.
        return new Thread(runnable, String.format("%s#%d", this.mName, this.threadNumber.getAndIncrement()));
    }
}
