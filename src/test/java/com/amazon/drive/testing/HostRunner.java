package com.amazon.drive.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Robolectric as the host, with a new process for each test: a device starts the app in a fresh
 * process, so the process-wide singletons the app and its libraries keep are cleared before the
 * test's Application is created.
 */
public class HostRunner extends RobolectricTestRunner {

    private static final String[] PROCESS_SINGLETONS = {
        "com.amazon.drive.application.ApplicationScope",
        "com.amazon.drive.metric.MetricsReporter",
        "com.amazon.drive.metric.CustomerEngagement",
        "com.amazon.drive.metric.PreloadTracker",
        "com.amazon.client.metrics.AbstractMetricsFactoryImpl",
        "com.amazon.client.metrics.GenericMetricsServiceAdapter",
        "com.amazon.identity.auth.device.api.MAPInit",
        "com.amazon.device.crashmanager.CrashDetectionHelper",
    };

    public HostRunner(final Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(final Sandbox sandbox, final FrameworkMethod method, final Method bootstrappedMethod)
            throws Throwable {
        for (String name : PROCESS_SINGLETONS) {
            for (Field field : sandbox.getRobolectricClassLoader().loadClass(name).getDeclaredFields()) {
                final int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
