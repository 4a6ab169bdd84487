package com.amazon.drive.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;


/**
 * Robolectric as the host, with a new process for each test: a device starts the app in a fresh
 * process, so the process-wide singletons the app and its libraries keep are cleared before the
 * test's Application is created, and each test gets a storage service of its own.
 */
public class HostRunner extends RobolectricTestRunner {

    /**
     * These are binary class names, so a nested class is written with $. If any name cannot be
     * loaded, loadClass throws and the test fails before it starts.
     */
    private static final String[] PROCESS_SINGLETONS = {
        "com.amazon.drive.application.ApplicationScope",
        "com.amazon.drive.metric.MetricsReporter",
        "com.amazon.drive.metric.CustomerEngagement",
        "com.amazon.drive.metric.PreloadTracker",
        "com.amazon.client.metrics.AbstractMetricsFactoryImpl",
        "com.amazon.client.metrics.GenericMetricsServiceAdapter",
        "com.amazon.identity.auth.device.api.MAPInit",
        "com.amazon.device.crashmanager.CrashDetectionHelper",
        "com.amazon.drive.service.ColdBootHelperService",
        "com.amazon.mixtape.sync.MixtapeSyncService$SyncServiceBinder",
        "com.amazon.drive.testing.StandIns",
    };

    public HostRunner(final Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(final Sandbox sandbox, final FrameworkMethod method, final Method bootstrappedMethod)
            throws Throwable {
        for (String name : PROCESS_SINGLETONS) {
            // The sandbox loader is the one the app's classes live in. The same class under the
            // runner's own loader would have separate statics.
            for (Field field : sandbox.getRobolectricClassLoader().loadClass(name).getDeclaredFields()) {
                final int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                final Object value = field.get(null);
                if (value != null && value.getClass().getName().equals("standin.storage.StorageStandIn")) {
                    value.getClass().getMethod("stop").invoke(value);
                }
                if (!Modifier.isFinal(modifiers)) {
                    // Only boolean and int fields get a primitive default here; a field of any
                    // other type is set to null.
                    field.set(null, field.getType() == boolean.class ? (Object) false
                            : field.getType() == int.class ? (Object) 0 : null);
                } else if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else if (value instanceof AtomicBoolean) {
                    ((AtomicBoolean) value).set(false);
                }
            }
        }
        // The superclass runs after the reset, so the Application it creates for this test sees
        // nothing left from the previous test.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(final FrameworkMethod method, final Method bootstrappedMethod) {
        try {
            // Loaded through the test method's own class loader, so the sandboxed StandIns, whose
            // statics hold this test's services, is the one that gets ended.
            bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass("com.amazon.drive.testing.StandIns")
                    .getMethod("endProcess").invoke(null);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked because afterTest declares no checked
            // exceptions; finally still runs the superclass teardown.
            throw new IllegalStateException(e);
        } finally {
            super.afterTest(method, bootstrappedMethod);
        }
    }
}
