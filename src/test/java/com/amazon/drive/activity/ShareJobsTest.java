/*
 * Drives MainActivity through sharing and downloading a file, and checks the outcome on the
 * storage server and in the host's system services. Each test adds files to the folder made in
 * setUp, opens MainActivity on it through open(), then acts through a row's sheet (sheet) or a
 * multi-selection (select). It then waits with JobHost.await for the intent, dialog, download
 * request or stored record that should follow. HostDownloads replaces the DownloadManager shadow
 * for the whole class, so its static REASONS and sRefuse, reset in setUp, steer what the app's
 * download code sees. Tests that recreate the activity read the new instance back through mMain,
 * which open() sets.
 */
package com.amazon.drive.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.dialogs.SimpleChoiceDialog;
import com.amazon.drive.fragment.FoldersFragment;
import com.amazon.drive.fragment.PublicURLSharingFTUEDialog;
import com.amazon.drive.fragment.ShareDialogFragment;
import com.amazon.drive.fragment.SystemDownloadDialogFragment;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.testing.HostRunner;
import com.amazon.drive.testing.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.storage.StorageStandIn;

import static com.amazon.drive.activity.JobHost.await;
import static com.amazon.drive.activity.JobHost.dialog;
import static com.amazon.drive.activity.JobHost.idle;
import static com.amazon.drive.activity.JobHost.list;
import static com.amazon.drive.activity.JobHost.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Share, public link, copy link and download to device, from MainActivity. */
@RunWith(HostRunner.class)
@Config(shadows = ShareJobsTest.HostDownloads.class)
public class ShareJobsTest {
    private Application mApp;
    /**
     * Server the app talks to, obtained in setUp; tests add files to it and afterwards read back
     * the names, parents and collections that the app's requests left there.
     */
    private StorageStandIn mServer;
    /**
     * Id of the folder made in setUp; every test puts its files here, and open() starts
     * MainActivity on it.
     */
    private String mTop;
    /**
     * Controller of the last activity that open() built; recreate() on it turns the screen, and
     * get() then answers the new instance.
     */
    private ActivityController<MainActivity> mMain;

    @Test
    public void shareAsAttachmentSendsTheExportedFile() throws Exception {
        final byte[] bytes = "minutes".getBytes("UTF-8");
        mServer.addFile(mTop, "minutes.txt", bytes);
        // A mail app on the device takes ACTION_SEND.
        final ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        // Registers the component, then an ACTION_SEND filter in the default category that matches
        // any MIME type, so a send of text/plain resolves to this activity on the device.
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(mail);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(mail, filter);
        final MainActivity main = open();
        sheet(main, "minutes.txt", R.id.share);
        // Picking the attachment choice leads to a send; the wait below ends at the first activity
        // started from main.
        choose(dialog(main, ShareDialogFragment.class).getDialog(), R.string.share_type_dialog_as_attachment);
        final Intent send = await(new JobHost.Until<Intent>() {
            Intent get() {
                return shadowOf(main).getNextStartedActivity();
            }
        });
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The type follows the .txt name, and the stream is a content uri under the app's file
        // provider authority whose bytes equal those stored on the server.
        assertEquals("text/plain", send.getType());
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.amazon.drive.fileprovider", stream.getAuthority());
        assertArrayEquals(bytes, read(mApp.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void publicLinkExplainsOnceOffersTheUrlAndCopyLinkCopiesIt() throws Exception {
        // addFile answers the new node's id, which is kept to check which collections hold the
        // file.
        final String file = mServer.addFile(mTop, "plan.txt", new byte[] {1});
        final MainActivity main = open();
        sheet(main, "plan.txt", R.id.share);
        choose(dialog(main, ShareDialogFragment.class).getDialog(), R.string.share_type_dialog_as_link);
        // The explanation dialog appears on this first link request, and the link is made only
        // after it is accepted.
        accept(await(new JobHost.Until<PublicURLSharingFTUEDialog>() {
            PublicURLSharingFTUEDialog get() {
                return dialog(main, PublicURLSharingFTUEDialog.class);
            }
        }));
        final ShadowActivity.IntentForResult chooser = chooser(main);
        // The link travels as the chooser's clip text, and its last path segment is a collection
        // id. For example, a url ending in /abc gives id abc, which must be named plan.txt and be
        // a parent of the file.
        final String url = chooser.intent.getClipData().getItemAt(0).getText().toString();
        final Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send whose text is the share message, one space, then the url.
        assertEquals(main.getString(R.string.folders_share_message) + " " + url, send.getStringExtra(Intent.EXTRA_TEXT));
        final String collection = url.substring(url.lastIndexOf('/') + 1);
        assertEquals("plan.txt", mServer.name(collection));
        assertTrue(mServer.parents(file).contains(collection));

        // The chooser's copy entry, then its result reaches MainActivity as the chooser's.
        final Intent copy = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // The copy is made by building CopyToClipboardActivity with the chooser's first initial
        // intent and running it through setup.
        final Activity copier = Robolectric.buildActivity(CopyToClipboardActivity.class, copy).setup().get();
        final ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copier's result code is handed to main as the result of the chooser intent; after
        // idling, main must show the copy-success text somewhere in its window.
        shadowOf(main).receiveResult(chooser.intent, shadowOf(copier).getResultCode(), null);
        idle();
        assertTrue(withText(main.getWindow().getDecorView(), main.getString(R.string.clipboard_copy_success)) != null);

        // Shared again: no explanation this time.
        sheet(main, "plan.txt", R.id.share);
        choose(dialog(main, ShareDialogFragment.class).getDialog(), R.string.share_type_dialog_as_link);
        // Waiting for the chooser first means the flow has passed the point where the explanation
        // would appear, so its absence below is not a matter of checking too early.
        chooser(main);
        assertEquals(null, dialog(main, PublicURLSharingFTUEDialog.class));
    }

    @Test
    public void aLinkAskedForAsTheScreenTurnsIsMadeOnce() throws Exception {
        final String file = mServer.addFile(mTop, "turn.txt", new byte[] {1});
        final MainActivity main = open();
        sheet(main, "turn.txt", R.id.share);
        choose(dialog(main, ShareDialogFragment.class).getDialog(), R.string.share_type_dialog_as_link);
        final PublicURLSharingFTUEDialog explanation = await(new JobHost.Until<PublicURLSharingFTUEDialog>() {
            PublicURLSharingFTUEDialog get() {
                return dialog(main, PublicURLSharingFTUEDialog.class);
            }
        });
        // The screen turns while the service makes the link.
        synchronized (mServer) {
            accept(explanation);
            mMain.recreate();
        }
        // The chooser is looked for on the recreated activity, which must carry the request on.
        chooser(mMain.get());
        JobHost.settle();
        // The file's parents are mTop plus one collection; a second link request would add another
        // collection and make the count 3.
        assertEquals(2, mServer.parents(file).size());
    }

    @Test
    public void aSelectionIsSharedInBatchesOfTwentyFiveAndAFailureShowsTheError() throws Exception {
        // Thirty files, named f00.txt to f29.txt by %02d, which is more than the 25 of the test's
        // name, so the checks below reach files past a first 25.
        final String[] files = new String[30];
        for (int i = 0; i < files.length; i++) {
            files[i] = mServer.addFile(mTop, String.format("f%02d.txt", i), new byte[] {1});
        }
        final MainActivity main = open();
        // A long-press on one row starts selection mode, then select_all widens it to all thirty
        // rows before share is clicked.
        final FoldersFragment folders = select(main, "f00.txt");
        folders.onActionItemClicked(null, new RoboMenuItem(R.id.select_all));
        folders.onActionItemClicked(null, new RoboMenuItem(R.id.share));
        idle();
        // This is the first link request of this test, so the explanation has to be accepted here.
        accept(dialog(main, PublicURLSharingFTUEDialog.class));
        final String url = chooser(main).intent.getClipData().getItemAt(0).getText().toString();
        final String collection = url.substring(url.lastIndexOf('/') + 1);
        for (final String file : files) {
            assertTrue(mServer.parents(file).contains(collection));
        }

        // The server fails its next node request, so the second share, of f00.txt alone, must end
        // in the error dialog and start no chooser; no explanation is accepted this time.
        mServer.failNextNodeRequests(1);
        select(main, "f00.txt").onActionItemClicked(null, new RoboMenuItem(R.id.share));
        await(new JobHost.Until<ErrorDialogFragment>() {
            ErrorDialogFragment get() {
                return dialog(main, ErrorDialogFragment.class);
            }
        });
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void downloadFromTheSheetEnqueuesTheContentWithTheTokenAndCompletes() throws Exception {
        final byte[] bytes = "report".getBytes("UTF-8");
        final String file = mServer.addFile(mTop, "report.txt", bytes);
        final MainActivity main = open();
        // The download item first asks for the storage permission, and grant answers that request.
        sheet(main, "report.txt", R.id.download);
        grant(main);
        // HostDownloads hands out ids from 1, so the first queued request is request 1.
        final DownloadManager.Request request = enqueued(1);
        assertEquals("report.txt", shadowOf(request).getTitle().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/report.txt"));
        assertTrue(shadowOf(request).getAllowedOverMetered());
        // fetch replays the request against the server with the headers the app set; a 200 answer
        // with the stored bytes shows that those headers are enough for the server.
        assertArrayEquals(bytes, fetch(request));

        // The app records a queued download under its download id as a string, mapped to the node
        // id; here key "1" holds the file's id.
        final SharedPreferences records = ApplicationScope.getUserSpecificSharedPreferences();
        assertEquals(file, records.getString("1", null));
        // Marking the download successful and broadcasting its end must make the app drop the
        // record; the wait answers null for as long as key "1" remains.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(1);
        await(new JobHost.Until<Object>() {
            Object get() {
                return records.contains("1") ? null : records;
            }
        });
    }

    @Test
    public void aDownloadQueuedAsTheScreenTurnsIsQueuedOnce() throws Exception {
        mServer.addFile(mTop, "turn.txt", new byte[] {1});
        final MainActivity main = open();
        sheet(main, "turn.txt", R.id.download);
        grant(main);
        // The screen turns right after the permission result, while the download dialog may still
        // be at work.
        mMain.recreate();
        // Waits until the recreated activity shows no download dialog, then settles, so that a
        // second enqueue from either instance would show in the count.
        await(new JobHost.Until<Object>() {
            Object get() {
                return dialog(mMain.get(), SystemDownloadDialogFragment.class) == null ? mMain : null;
            }
        });
        JobHost.settle();
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void aRefusedDownloadIsRetriedThreeTimesOnWiFiOnly() throws Exception {
        mServer.addFile(mTop, "photo.jpg", new byte[] {1, 2});
        // The permission is granted before opening, so this test answers no permission request.
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity main = open();
        sheet(main, "photo.jpg", R.id.download);
        final SharedPreferences records = ApplicationScope.getUserSpecificSharedPreferences();
        // Four rounds: the first download and three retries. Round id waits for record id with
        // retry count id - 1, checks that only round 1 may use metered networks, then fails the
        // download with reason 401 and broadcasts its end. For example, round 2 expects
        // current_retry_count2 = 1 and metered use off.
        for (int id = 1; id <= 4; id++) {
            final DownloadManager.Request request = enqueued(id);
            // The app stores a retry's count just after queueing it: the host's answer comes later.
            final String key = String.valueOf(id);
            final int retries = id - 1;
            await(new JobHost.Until<Object>() {
                Object get() {
                    return records.contains(key) && records.getInt("current_retry_count" + key, 0) == retries ? records : null;
                }
            });
            assertEquals(id == 1, shadowOf(request).getAllowedOverMetered());
            shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
            HostDownloads.REASONS.put((long) id, 401);
            complete(id);
        }
        // After the fourth failure no fifth request follows, and record "4" is removed, which
        // leaves the count at 4.
        await(new JobHost.Until<Object>() {
            Object get() {
                return records.contains("4") ? null : records;
            }
        });
        assertEquals(4, downloads().getRequestCount());
    }

    @Test
    public void onlyMoreThanFiftyMegabytesOverMobileDataAskAndWiFiOnlyStaysOffIt() throws Exception {
        // 52428800 bytes is 50 × 1024 × 1024.
        mServer.addFile(mTop, "big.bin", new byte[52428800]);
        mServer.addFile(mTop, "one.bin", new byte[1]);
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity main = open();
        // On mobile data that one file, of exactly that size, is queued as request 1 with metered
        // use allowed and no question asked.
        network(ConnectivityManager.TYPE_MOBILE);
        select(main, "big.bin").onActionItemClicked(null, new RoboMenuItem(R.id.download));
        assertTrue(shadowOf(enqueued(1)).getAllowedOverMetered());

        // On Wi-Fi the two files together, one byte more, are queued as requests 2 and 3 with no
        // question; waiting for request 3 shows that both went.
        network(ConnectivityManager.TYPE_WIFI);
        select(main, "big.bin", "one.bin").onActionItemClicked(null, new RoboMenuItem(R.id.download));
        enqueued(3);

        // On mobile data the same 52428801 bytes bring the choice dialog, and choosing Wi-Fi only
        // queues requests 4 and 5 with metered use off.
        network(ConnectivityManager.TYPE_MOBILE);
        select(main, "big.bin", "one.bin").onActionItemClicked(null, new RoboMenuItem(R.id.download));
        final Dialog ask = await(new JobHost.Until<Dialog>() {
            Dialog get() {
                // The latest dialog is read again on every poll, since the choice dialog appears
                // only after the app has weighed the selection.
                return ShadowDialog.getLatestDialog() instanceof SimpleChoiceDialog && ShadowDialog.getLatestDialog().isShowing()
                        ? ShadowDialog.getLatestDialog() : null;
            }
        });
        choose(ask, R.string.download_data_warning_download_on_wifi);
        assertFalse(shadowOf(enqueued(5)).getAllowedOverMetered());
        assertFalse(shadowOf(downloads().getRequest(4)).getAllowedOverMetered());
    }

    @Test
    public void aDownloadTheHostRefusesClosesTheDialogAndShowsTheError() throws Exception {
        mServer.addFile(mTop, "notes.txt", new byte[] {1});
        shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final MainActivity main = open();
        // The host's download manager throws on enqueue (e.g. no such destination).
        HostDownloads.sRefuse = true;
        select(main, "notes.txt").onActionItemClicked(null, new RoboMenuItem(R.id.download));
        // The error must come after the download dialog has closed: the wait answers null while
        // that dialog still shows.
        final ErrorDialogFragment error = await(new JobHost.Until<ErrorDialogFragment>() {
            ErrorDialogFragment get() {
                return dialog(main, SystemDownloadDialogFragment.class) == null ? dialog(main, ErrorDialogFragment.class) : null;
            }
        });
        // The error dialog carries the generic message id in its arguments. Nothing reached the
        // queue, because enqueue threw before the superclass stored the request.
        assertEquals(R.string.error_dialog_message, error.getArguments().getInt("message"));
        assertEquals(0, downloads().getRequestCount());
    }

    // --- the host and the user ---

    /** The host's download manager, which also reports why a download failed (HTTP status). */
    @Implements(DownloadManager.class)
    public static class HostDownloads extends ShadowDownloadManager {
        /**
         * Failure reason to report for each download id, filled by the retry test; it is cleared
         * in setUp because the static map outlives each test.
         */
        static final Map<Long, Integer> REASONS = new HashMap<Long, Integer>();
        /** When set, enqueue throws as the system's does for a destination it cannot use. */
        static volatile boolean sRefuse;

        /** The host's ids start at 1. */
        @Implementation
        @Override
        protected long enqueue(final DownloadManager.Request request) {
            // Throws before anything is stored, so a refused request never counts in
            // getRequestCount.
            if (sRefuse) {
                throw new IllegalStateException("Not one of standard directories");
            }
            // If the superclass hands out 0, that entry is removed and the request queued again,
            // so the app never holds id 0 and enqueued(count) finds the count-th request under id
            // count.
            long id = super.enqueue(request);
            if (id == 0) {
                remove(0);
                id = super.enqueue(request);
            }
            return id;
        }

        @Implementation
        @Override
        protected Cursor query(final DownloadManager.Query query) {
            // Only the query's first id is looked at, so a query for several downloads reports
            // that first id's reason on every row.
            final long id = shadowOf(query).getIds()[0];
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(final int column) {
                    // The reason column answers the stored value when the id has one; other
                    // columns and ids fall through to the wrapped cursor.
                    return column == getColumnIndex(DownloadManager.COLUMN_REASON) && REASONS.containsKey(id)
                            ? REASONS.get(id) : super.getInt(column);
                }
            };
        }
    }

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Static shadow state lives beyond one test, so it is reset before each.
        HostDownloads.REASONS.clear();
        HostDownloads.sRefuse = false;
        mServer = StandIns.server();
        // A random six-character suffix gives each test its own folder name under the root.
        final String name = "Top-" + UUID.randomUUID().toString().substring(0, 6);
        mTop = mServer.addFolder(mServer.rootId(), name);
        // Signs in so that MainActivity opens for a signed-in user.
        StandIns.signIn();
    }

    /**
     * Under this class's Config the DownloadManager's shadow is HostDownloads, so the requests the
     * app queued are read back through it.
     */
    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Waits until exactly count requests are queued and answers the one with id count; any other
     * count keeps the wait going.
     */
    private static DownloadManager.Request enqueued(final int count) throws Exception {
        return await(new JobHost.Until<DownloadManager.Request>() {
            DownloadManager.Request get() {
                return downloads().getRequestCount() == count ? downloads().getRequest(count) : null;
            }
        });
    }

    /** The host's broadcast when a download has ended. */
    private void complete(final long id) {
        // The broadcast names the id the app recorded; idling lets the app's receiver run on the
        // main looper.
        mApp.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    /**
     * Makes a connected network of the given ConnectivityManager type the active one.
     */
    private void network(final int type) {
        final ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Waits for the next activity started for a result and checks that it is a chooser with
     * request code 5; callers read the link from its clip data.
     */
    private static ShadowActivity.IntentForResult chooser(final Activity activity) throws Exception {
        final ShadowActivity.IntentForResult started = await(new JobHost.Until<ShadowActivity.IntentForResult>() {
            ShadowActivity.IntentForResult get() {
                return shadowOf(activity).getNextStartedActivityForResult();
            }
        });
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals(5, started.requestCode);
        return started;
    }

    /**
     * Clicks the positive button of the fragment's AlertDialog, then idles so the work posted by
     * the click runs.
     */
    private static void accept(final DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks the choice with that text in a choice dialog. */
    private static void choose(final Dialog dialog, final int text) {
        // Matches each item's String.valueOf against the text's string, clicks the first match and
        // idles; if nothing matches, the test fails.
        final ListView choices = (ListView) dialog.findViewById(R.id.choice_list);
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (dialog.getContext().getString(text).equals(String.valueOf(choices.getAdapter().getItem(i)))) {
                choices.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no choice " + dialog.getContext().getString(text));
    }

    /** Long-presses the first row and taps the others: a multi-selection in the folder list. */
    private static FoldersFragment select(final MainActivity main, final String... names) throws Exception {
        // An earlier download ends its selection once it is queued: wait for that.
        await(new JobHost.Until<Object>() {
            Object get() {
                return dialog(main, SystemDownloadDialogFragment.class) == null ? main : null;
            }
        });
        // The long-press starts the selection on the first name, and the taps then add the rest;
        // each lookup goes through row(), which lays the list out again.
        final RecyclerView list = list(main);
        row(list, names[0]).performLongClick();
        for (int i = 1; i < names.length; i++) {
            row(list, names[i]).performClick();
        }
        idle();
        // The fragment in main_container is the folder list holding the selection.
        return (FoldersFragment) main.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private static byte[] read(final InputStream in) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** The host downloads the request as queued: its URI with its headers. */
    private static byte[] fetch(final DownloadManager.Request request) throws Exception {
        final HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
        for (final Pair<String, String> header : shadowOf(request).getRequestHeaders()) {
            connection.setRequestProperty(header.first, header.second);
        }
        // A non-200 answer fails the test before any body is read.
        assertEquals(200, connection.getResponseCode());
        return read(connection.getInputStream());
    }

    /** The user allows the storage permission that the app asked for. */
    private void grant(final Activity activity) throws Exception {
        // The permission request shows up as an activity started for a result, with the requested
        // names among its extras.
        final ShadowActivity.IntentForResult asked = await(new JobHost.Until<ShadowActivity.IntentForResult>() {
            ShadowActivity.IntentForResult get() {
                return shadowOf(activity).getNextStartedActivityForResult();
            }
        });
        final String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, names);
        // The permission is granted to the app before the result arrives, and the result's grant
        // code 0 is PackageManager.PERMISSION_GRANTED, so the two agree.
        shadowOf(mApp).grantPermissions(names);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {0}));
    }

    /** Opens MainActivity on the test's folder, as the host does, and runs the sync it requests. */
    private MainActivity open() throws Exception {
        JobHost.runSync();
        mMain = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent(mApp, mTop, "Top")).setup();
        final MainActivity main = mMain.get();
        // Returns only once the list shows at least one row.
        await(new JobHost.Until<Object>() {
            Object get() {
                return list(main).getAdapter().getItemCount() > 0 ? main : null;
            }
        });
        return main;
    }

    private static View row(final RecyclerView list, final String name) {
        // A layout pass, as the next frame would make: rows rebound after a change get their positions.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // Answers the first laid-out child that holds a view with the name, or null when none
        // does.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the row's sheet with its overflow button and picks an item. */
    private static void sheet(final MainActivity main, final String name, final int item) {
        // The row's overflow_button opens its sheet, and JobHost.pickFromSheet then picks the item
        // by its id.
        row(list(main), name).findViewById(R.id.overflow_button).performClick();
        JobHost.pickFromSheet(main, item);
    }
}
