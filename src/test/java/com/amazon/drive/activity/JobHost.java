package com.amazon.drive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.ui.BottomsheetFragment;
import com.amazon.drive.testing.StandIns;
import com.amazon.drive.cds.DriveSyncService;
import com.amazon.drive.cds.SyncAccount;
import com.amazon.mixtape.sync.AccountSync;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import standin.storage.StorageStandIn;

/** The host's part that the job tests share, and their screen helpers. */
final class JobHost {
    private JobHost() { }

    /** The host runs the metadata sync that the app requests. */
    static void runSync() {
        final Application app = RuntimeEnvironment.getApplication();
        new AccountSync(Robolectric.buildService(DriveSyncService.class).create().get()).onPerformSync(
                SyncAccount.createSyncAccount(app), app.getString(R.string.mixtape_provider_content_authority));
    }

    /** Idles the main looper and runs started services until done() holds. */
    /** Trashes the node on another device: the storage service's own trash call. */
    static void trashElsewhere(final StorageStandIn server, final String nodeId) throws Exception {
        final HttpURLConnection trash = (HttpURLConnection) new URL(server.baseUrl() + "trash/" + nodeId).openConnection();
        trash.setRequestMethod("PUT");
        trash.setRequestProperty("Authorization", "Bearer token-test");
        assertEquals(200, trash.getResponseCode());
    }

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

    abstract static class Until<T> {
        abstract T get() throws Exception;
    }

    /** Idles the main looper until the value is there. */
    static <T> T await(final Until<T> until) throws Exception {
        for (int i = 0; i < 3000; i++) {
            idle();
            final T value = until.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        fail("timed out");
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView list(final Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.folders_recycler_view);
    }

    /** The text view under that view showing that text, or null. */
    static View withText(final View view, final String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last shown fragment of that type. */
    static <T extends Fragment> T dialog(final Activity activity, final Class<T> type) {
        T last = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving()) {
                last = type.cast(f);
            }
        }
        return last;
    }

    /** The list of the bottom sheet that is open on the activity. */
    static ListView sheetList(final Activity activity) {
        idle();
        return (ListView) dialog(activity, BottomsheetFragment.class).getView().findViewById(R.id.bottom_sheet_list);
    }

    /** Picks the item from the bottom sheet that is open on the activity. */
    static void pickFromSheet(final Activity activity, final int item) {
        final ListView items = sheetList(activity);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItemId(i) == item) {
                items.performItemClick(null, i, item);
                idle();
                return;
            }
        }
        fail("no sheet item " + item);
    }
}
