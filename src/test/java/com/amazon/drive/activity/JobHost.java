package com.amazon.drive.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.amazon.drive.R;
import com.amazon.drive.cds.DriveSyncService;
import com.amazon.drive.cds.SyncAccount;
import com.amazon.mixtape.sync.AccountSync;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/** The host's part that the job tests of issues 22 and 23 share. */
final class JobHost {
    private JobHost() { }

    /** The host runs the metadata sync that the app requests. */
    static void runSync() {
        final Application app = RuntimeEnvironment.getApplication();
        new AccountSync(Robolectric.buildService(DriveSyncService.class).create().get()).onPerformSync(
                SyncAccount.createSyncAccount(app), app.getString(R.string.mixtape_provider_content_authority));
    }

    /** Idles the main looper and runs started services until done() holds. */
    static void await(final Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            drainServices();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    /**
     * Runs the services the app started. An IntentService's work runs here on the main thread:
     * the host's ResultReceiver calls back on the sending thread, not on the receiver's handler.
     */
    static void drainServices() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            final Class<? extends Service> serviceClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (IntentService.class.isAssignableFrom(serviceClass)) {
                final Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(Robolectric.buildService(serviceClass).create().get(), intent);
            } else {
                Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Lets background work run for a while when nothing is expected to come of it. */
    static void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            drainServices();
            Thread.sleep(25);
        }
    }
}
