package com.amazon.identity.auth.device.utils;

import com.amazon.identity.auth.device.framework.ServiceExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A completely normal {@link Executor}. However, its individual threads are named after the
 * given name followed by a running number.
 */
public final class NamedExecutor implements Executor {
    private final Executor executor;

    /**
     * The cached pool creates threads on demand and reuses idle ones. They are named "name#1",
     * "name#2" and so on.
     */
    public NamedExecutor(final String name) {
        this.executor = new ServiceExecutor(Executors.newCachedThreadPool(new NamedThreadFactory(name)));
    }

    @Override
    public final void execute(final Runnable command) {
        this.executor.execute(command);
    }
}
