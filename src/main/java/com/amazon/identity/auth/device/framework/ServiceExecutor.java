/*
 * Narrows an ExecutorService to the Executor interface: each execute passes its command straight
 * on, and shutdown and futures stay out of callers' reach.
 */
package com.amazon.identity.auth.device.framework;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Runs commands on the given executor service.
 */
public final class ServiceExecutor implements Executor {
    private final ExecutorService mExecutorService;

    public ServiceExecutor(ExecutorService executorService) {
        mExecutorService = executorService;
    }

    @Override
    public void execute(Runnable command) {
        mExecutorService.execute(command);
    }
}
