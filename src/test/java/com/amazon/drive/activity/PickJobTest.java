/*
 * Drives PickActivity under Robolectric the way another app's GET_CONTENT or PICK request would.
 * The tests seed a storage server with folders and files, sign in, run a sync, then find list rows
 * by their text with row and tap them. The first test follows a pick all the way through,
 * including a mobile-data warning and a screen rotation, and reads the returned URI back to
 * compare bytes. The second covers the signed-out exit and the back-at-root exit, and the third
 * asks the browser fragment directly which nodes a requested MIME type enables. Each later step
 * waits with JobHost.await, because rows and dialogs appear only after further looper work.
 */
package com.amazon.drive.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.fragment.NavigationFragment;
import com.amazon.drive.testing.HostRunner;
import com.amazon.drive.testing.StandIns;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import standin.storage.StorageStandIn;

/** Another app picks a file through PickActivity. */
@RunWith(HostRunner.class)
public class PickJobTest {

    /** The list row showing that name, or null. */
    static View row(final PickActivity pick, final String name) {
        // Assumes the main container holds a fragment whose view is already created, so this is
        // only called after setup.
        final RecyclerView list = (RecyclerView) pick.getFragmentManager().findFragmentById(R.id.main_container)
                .getView().findViewById(R.id.navigation_recycler_view);
        // Only children the RecyclerView has laid out are searched, so a row scrolled off screen
        // returns null just as a missing one does.
        for (int i = 0; i < list.getChildCount(); i++) {
            final ArrayList<View> found = new ArrayList<View>();
            // findViewsWithText matches the name as a case-insensitive substring of the row's
            // text, so a row whose text contains the name is returned if it comes first.
            list.getChildAt(i).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void anImageIsPickedAndReturnedAsAReadableUri() throws Exception {
        final StorageStandIn server = StandIns.server();
        StandIns.signIn();
        // Over 50 MB: on the host's mobile data the pick asks first.
        final byte[] bytes = new byte[52428801];
        // One non-zero byte makes the final byte-for-byte comparison catch a shifted or blank
        // download instead of passing on an all-zero file.
        bytes[7] = 7;
        // A random folder name keeps this test's row distinct from folders other runs left on the
        // server.
        final String folder = "Pick " + java.util.UUID.randomUUID();
        final String folderId = server.addFolder(server.rootId(), folder);
        server.addFile(folderId, "photo.jpg", bytes);
        server.addFile(folderId, "notes.txt", "text".getBytes("UTF-8"));
        // The sync brings the new folder and files into the app before the activity lists them.
        JobHost.runSync();

        // setup() runs create, start and resume, so the browser fragment exists when row first
        // looks for the list.
        final ActivityController<PickActivity> controller = Robolectric.buildActivity(PickActivity.class,
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")).setup();
        final PickActivity pick = controller.get();
        JobHost.await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return row(pick, folder) != null;
            }
        });
        row(pick, folder).performClick();
        // Both rows must be listed before their enabled state and colours are compared against
        // each other.
        JobHost.await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return row(pick, "photo.jpg") != null && row(pick, "notes.txt") != null;
            }
        });
        // Only the image can be tapped under image/*; the other row is dimmed.
        assertFalse(row(pick, "notes.txt").isEnabled());
        // The dimmed row is told apart by its name colour differing from the enabled row's, not by
        // any particular colour value.
        assertTrue(((TextView) row(pick, "notes.txt").findViewById(R.id.node_name)).getCurrentTextColor()
                != ((TextView) row(pick, "photo.jpg").findViewById(R.id.node_name)).getCurrentTextColor());
        assertTrue(row(pick, "photo.jpg").isEnabled());
        row(pick, "photo.jpg").performClick();
        // Tapping the large image raises the data-warning dialog instead of finishing; its
        // positive button lets the download go ahead.
        JobHost.await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return pick.getFragmentManager().findFragmentByTag("DATA_WARNING_DIALOG") != null;
            }
        });
        ((AlertDialog) ((DialogFragment) pick.getFragmentManager().findFragmentByTag("DATA_WARNING_DIALOG"))
                .getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The screen turns while the photo downloads: the pick still ends with it, asking nothing again.
        final PickActivity turned = controller.recreate().get();
        // The wait ends when the activity finishes or when a warning dialog shows again, so a
        // repeated prompt does not hang the test and fails the assertion that follows.
        JobHost.await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return turned.isFinishing() || turned.getFragmentManager().findFragmentByTag("DATA_WARNING_DIALOG") != null;
            }
        });
        assertTrue(turned.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(turned).getResultCode());
        final Intent result = shadowOf(turned).getResultIntent();
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("image/jpeg", result.getType());
        // Reading the URI through the rotated activity's content resolver checks that all
        // 52,428,801 bytes match the seeded array.
        assertArrayEquals(bytes, IOUtils.toByteArray(turned.getContentResolver().openInputStream(result.getData())));
    }

    @Test
    public void signedOutAsksToSignInAndBackAtTheRootCancels() throws Exception {
        // The server is set up with no sign-in, so building the activity starts SignInActivity for
        // a result straight away.
        StandIns.server();
        final PickActivity signedOut = Robolectric.buildActivity(PickActivity.class,
                new Intent(Intent.ACTION_PICK).setType("*/*")).setup().get();
        final ShadowActivity.IntentForResult signIn = shadowOf(signedOut).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // Cancelling sign-in ends the pick: the activity finishes rather than showing the browser.
        shadowOf(signedOut).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertTrue(signedOut.isFinishing());

        StandIns.signIn();
        final PickActivity pick = Robolectric.buildActivity(PickActivity.class,
                new Intent(Intent.ACTION_PICK).setType("*/*")).setup().get();
        // Back at the root folder finishes with RESULT_CANCELED, so the calling app receives no
        // URI.
        pick.onBackPressed();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
    }

    /**
     * Builds a fresh PickActivity for the intent and returns its browser fragment, so the enable
     * rule can be queried without any listed rows.
     */
    private static NavigationFragment browserFor(final Intent intent) {
        final PickActivity pick = Robolectric.buildActivity(PickActivity.class, intent).setup().get();
        return (NavigationFragment) pick.getFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void mimeTypeDecidesWhichFilesCanBePicked() throws Exception {
        StandIns.server();
        StandIns.signIn();
        final NavigationFragment any = browserFor(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"));
        assertTrue(any.isNodeEnabled("FILE", "a", "xyz", null, false));
        assertTrue(any.isNodeEnabled("FILE", "b", null, null, false));
        final NavigationFragment video = browserFor(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"));
        assertTrue(video.isNodeEnabled("FILE", "c", "MP4", null, false));
        assertFalse(video.isNodeEnabled("FILE", "d", "xyz", null, false));
        assertFalse(video.isNodeEnabled("FILE", "e", null, null, false));
        // Folders stay enabled under a narrowed type, so they can still be opened.
        assertTrue(video.isNodeEnabled("FOLDER", "f", null, null, false));
        // A PICK of a collection names no type: any file can be picked.
        assertTrue(browserFor(new Intent(Intent.ACTION_PICK, Uri.parse("content://media/external/images/media")))
                .isNodeEnabled("FILE", "g", "xyz", null, false));
    }
}
