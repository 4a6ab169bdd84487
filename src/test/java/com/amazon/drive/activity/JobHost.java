package com.amazon.drive.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.amazon.drive.R;
import com.amazon.drive.testing.StandIns;
import com.amazon.drive.cds.DriveSyncService;
import com.amazon.drive.cds.SyncAccount;
import com.amazon.mixtape.sync.AccountSync;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        for (int i = 0; i < 2000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            StandIns.runStartedServices();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    /** Lets background work run for a while when nothing is expected to come of it. */
    static void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            StandIns.runStartedServices();
            Thread.sleep(25);
        }
    }
}
