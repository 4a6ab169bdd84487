/*
 * Runs the app's uploads end to end, from the screens where files are chosen (MainActivity's
 * add-files dialog, ImportDialogActivity and the media picker) to the children on the server where
 * they must appear. Two ContentProviders play another app and the device's media store. setUp
 * binds one DriveUploadService instance. runStartedServices feeds each service start the app makes
 * into that instance, or into the named IntentService, on the test thread. The wait helpers call
 * it on every poll, so uploads only move while a test waits. tearDown closes each activity opened
 * through start() and restores the server's quota.
 */
package com.amazon.drive.activity;

import static com.amazon.drive.activity.JobHost.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.IntentService;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;

import com.amazon.drive.R;
import com.amazon.drive.cds.DriveUploadService;
import com.amazon.drive.fragment.UploadTaskFragment;
import com.amazon.drive.task.UploadTask;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.mixtape.upload.UploadRequest;
import com.amazon.mixtape.upload.UploadService;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.testing.HostRunner;
import com.amazon.drive.testing.StandIns;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import standin.storage.StorageStandIn;

/** The upload jobs, from the screens where the user starts them to the files on the storage stand-in. */
@RunWith(HostRunner.class)
public class UploadJobsTest {
    /** Another app's documents, as a GET_CONTENT or share answer hands them over. */
    public static class OtherAppProvider extends ContentProvider {
        /**
         * Authority under which setUp registers this provider; write builds its uris from it.
         */
        static final String AUTHORITY = "com.example.otherapp.documents";

        /**
         * Writes the text to a file in the external cache dir and registers a stream supplier for
         * the uri, so opening the uri yields that text; query reads the file's length as the size.
         * For example, write("list.txt", "shopping") answers a uri ending /list.txt whose size is
         * 8.
         */
        static Uri write(final String name, final String text) throws IOException {
            final File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
            final FileOutputStream out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            out.close();
            final Uri uri = Uri.parse("content://" + AUTHORITY + "/" + name);
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    uri, new Supplier<InputStream>() {
                        @Override
                        public InputStream get() {
                            // Each open gets a new stream over the same bytes.
                            return new ByteArrayInputStream(text.getBytes());
                        }
                    });
            return uri;
        }

        /**
         * The uri's last segment is the name of the file that write made.
         */
        private static File file(final Uri uri) {
            return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), uri.getLastPathSegment());
        }

        @Override public boolean onCreate() { return true; }
        /**
         * One row with display name and size, whatever projection or selection is asked for.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            final MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), file(uri).length()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "text/plain"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The device's media store, holding one photo taken now: each query gets the rows in its date range.
     * A scan of a file, as the platform asks when a file uri goes to the camera, makes it that photo and
     * answers its content uri, which opens the file.
     */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Set by a test before the provider is used, or by a scan_file call; openFile and query
         * both serve this one file.
         */
        static File sPhoto;

        @Override public boolean onCreate() { return true; }
        /**
         * Only scan_file is answered: it takes the scanned path as the photo and answers the image
         * content uri with id 1 under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            if (!"scan_file".equals(method)) {
                return null;
            }
            sPhoto = new File(arg);
            final Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM,
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1L));
            return out;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Any uri opens sPhoto in the mode asked for, so writes through the camera's output
            // uri land in the scanned file.
            return ParcelFileDescriptor.open(sPhoto, ParcelFileDescriptor.parseMode(mode));
        }
        /**
         * The row is dated now, in seconds. A selection with "> ?" needs its first argument below
         * now, one with "<= ?" needs now at or below its last argument, and one with neither
         * always matches. For example, arguments {"0", "9999999999"} with both clauses give one
         * row. The selection must not be null, and the projection must name exactly seven columns
         * in the row's order.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            final long now = System.currentTimeMillis() / 1000L;
            final MatrixCursor cursor = new MatrixCursor(p);
            final boolean above = !s.contains("> ?") || Long.parseLong(a[0]) < now;
            if (above && (!s.contains("<= ?") || now <= Long.parseLong(a[a.length - 1]))) {
                cursor.addRow(new Object[] {1L, sPhoto.getName(), now, "image/jpeg", sPhoto.getPath(), 1, 0});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private StorageStandIn mServer;
    private Application mApp;
    /**
     * One service instance for the whole test: binding to DriveUploadService gets its binder, and
     * runStartedServices delivers starts to it.
     */
    private ServiceController<DriveUploadService> mUploads;
    /**
     * Last start id passed to onStartCommand; it is compared with the service's stopSelf id to
     * tell that the service stopped after its latest start.
     */
    private int mStartId;
    /**
     * Activities opened through start(), plus the folder select screen, all closed in tearDown.
     */
    private final List<ActivityController<?>> mActivities = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = StandIns.server();
        StandIns.signIn();
        // Both storage permissions are granted up front; the media picker permission test denies
        // READ again itself.
        Shadows.shadowOf(mApp).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(OtherAppProvider.class, OtherAppProvider.AUTHORITY);
        mUploads = Robolectric.buildService(DriveUploadService.class).create();
        // Binding by component answers the created instance's binder, so bound calls and started
        // intents reach the same object.
        Shadows.shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, DriveUploadService.class), mUploads.get().onBind(null));
    }

    @After
    public void tearDown() {
        // The screens close, so that none of their loaders delivers into the next test.
        for (ActivityController<?> activity : mActivities) {
            activity.pause().stop().destroy();
        }
        // 5L << 30 is 5 × 2^30 bytes, which undoes the 3-byte quota that one test sets.
        mServer.setQuota(5L << 30);
        mUploads.destroy();
    }

    /** Starts the activity, to be closed at the end of the test. */
    private <T extends Activity> T start(final Class<T> activityClass, final Intent intent) {
        // setup() takes the activity through create to resume; the controller is kept so tearDown
        // can close it.
        final ActivityController<T> activity = Robolectric.buildActivity(activityClass, intent).setup();
        mActivities.add(activity);
        return activity.get();
    }

    /** Idles the main looper while background work runs, until the condition holds. */
    static void await(final String what, final Callable<Boolean> condition) throws Exception {
        // At most 3000 rounds with a 50 ms sleep, about 150 seconds, before the timeout error; the
        // looper is idled before each check so main-thread callbacks have been delivered.
        for (int i = 0; i < 3000; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    /** Runs the services the app has started, as the host would. */
    private void runStartedServices() {
        Intent intent;
        // The queue is read until empty, so starts made by a service handled in this loop are
        // delivered in the same call.
        while ((intent = Shadows.shadowOf(mApp).getNextStartedService()) != null) {
            final String service = intent.getComponent().getClassName();
            if (service.equals(DriveUploadService.class.getName())) {
                // Start ids count up from 1 across the test.
                mUploads.get().onStartCommand(intent, 0, ++mStartId);
            } else {
                // An intent service's work, on the main thread, where its results are delivered.
                try {
                    // Any other started service must be an IntentService: it is created with the
                    // intent, and its protected onHandleIntent is invoked reflectively on this
                    // thread.
                    final IntentService other = Robolectric.buildService(
                            Class.forName(service).asSubclass(IntentService.class), intent).create().get();
                    final Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(other, intent);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Waits, running started services, until the stand-in holds the file under the parent. */
    private String awaitUploaded(final String parentId, final String name) throws Exception {
        // Each poll runs started services first, since an upload only moves on when its starts are
        // delivered.
        await(name + " on the stand-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runStartedServices();
                return mServer.findChild(parentId, name) != null;
            }
        });
        // Answers the child's id, used to read its bytes.
        return mServer.findChild(parentId, name);
    }

    private static void choose(final DialogFragment fragment, final int position) {
        // Clicks by position without idling; in the add-files dialog position 0 leads to the
        // camera, 2 to another app's GET_CONTENT and 3 to the media picker.
        final ListView choices = (ListView) fragment.getDialog().findViewById(R.id.choice_list);
        choices.performItemClick(choices.getChildAt(position), position, position);
    }

    @Test
    public void addFilesFromAnotherAppAndTheCameraEndsAsFilesInTheFolder() throws Exception {
        // Uploads go to the root, where notes.txt already holds other bytes.
        final String folderId = mServer.rootId();
        final String older = mServer.addFile(folderId, "notes.txt", "old notes".getBytes("UTF-8"));
        final MainActivity activity = start(MainActivity.class, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.add_files_button).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The add-files dialog is the fragment added last.
        final DialogFragment addFiles = (DialogFragment) last(activity);
        // Files from another app, several at once.
        choose(addFiles, 2);
        final ShadowActivity shadow = Shadows.shadowOf(activity);
        final Intent getContent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        // The result hands over two uris in its ClipData: notes.txt and list.txt.
        final ClipData picked = ClipData.newRawUri("", OtherAppProvider.write("notes.txt", "first notes"));
        picked.addItem(new ClipData.Item(OtherAppProvider.write("list.txt", "shopping")));
        final Intent result = new Intent();
        result.setClipData(picked);
        shadow.receiveResult(getContent, Activity.RESULT_OK, result);
        // The name taken in the folder: the upload is renamed, as its request says.
        final String notes = awaitUploaded(folderId, "notes (1).txt");
        assertArrayEquals("first notes".getBytes("UTF-8"), mServer.bytes(notes));
        // The existing file keeps its bytes, so the upload was not written over it.
        assertArrayEquals("old notes".getBytes("UTF-8"), mServer.bytes(older));
        assertNotNull(awaitUploaded(folderId, "list.txt"));
        // Waits until list.txt shows in the activity, not only on the server.
        awaitShown(activity, "list.txt");

        // A photo from the camera is uploaded from where the camera saved it, and stays there.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        activity.findViewById(R.id.add_files_button).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        choose((DialogFragment) last(activity), 0);
        // While the app built this capture intent, its scan set DeviceMedia.sPhoto, and
        // openOutputStream on the output uri reaches DeviceMedia.openFile, so the bytes written go
        // into that file.
        final Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes to the media store's uri for the file, which the platform's scan gave.
        final OutputStream out = mApp.getContentResolver().openOutputStream(
                (Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // sPhoto is read after the scan set it, and the upload is looked for under that file's
        // name.
        final File photo = DeviceMedia.sPhoto;
        out.write(new byte[] {1, 2, 3});
        out.close();
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        assertArrayEquals(new byte[] {1, 2, 3}, mServer.bytes(awaitUploaded(folderId, photo.getName())));
        awaitShown(activity, photo.getName());
        // The photo file stays on the device after its upload.
        assertTrue(photo.exists());
    }

    /** Whether a text view under the root shows the text. */
    static boolean shows(final View view, final String text) {
        // A matching TextView counts only if it is shown; a hidden match does not end the search,
        // which goes on through the remaining siblings.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void awaitShown(final Activity activity, final String text) throws Exception {
        await(text + " shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runStartedServices();
                return shows(activity.getWindow().getDecorView(), text);
            }
        });
    }

    private static Fragment last(final Activity activity) {
        // The fragment added most recently; there must be at least one.
        final List<Fragment> fragments = activity.getFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    /** Opens the sheet of the list row that shows the text and picks the item. */
    private void pickFromRowSheet(final Activity activity, final String rowText, final int item) {
        // Climbs from the text view to the nearest ancestor holding an overflow_button, which is
        // taken as the row.
        View row = withText(activity.getWindow().getDecorView(), rowText);
        while (row.findViewById(R.id.overflow_button) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.overflow_button).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The sheet is the last fragment; its items are matched by item id, and every match is
        // clicked.
        final ListView items = (ListView) last(activity).getView().findViewById(R.id.bottom_sheet_list);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItemId(i) == item) {
                items.performItemClick(items.getChildAt(i), i, item);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRowBlockedForStorageOffersTheUpgradePageAndIsRemovedWithItsTempFile() throws Exception {
        // A 3-byte quota, while "too large" is 9 bytes, so the row shows the quota failure with "9
        // bytes".
        mServer.setQuota(3L);
        final MainActivity activity = start(MainActivity.class, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.add_files_button).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        choose((DialogFragment) last(activity), 2);
        final Intent getContent = Shadows.shadowOf(activity).getNextStartedActivity();
        Shadows.shadowOf(activity).receiveResult(getContent, Activity.RESULT_OK,
                new Intent().setData(OtherAppProvider.write("big.txt", "too large")));
        final String blocked = activity.getString(R.string.folders_list_item_upload_quota_failure, "9 bytes");
        awaitShown(activity, blocked);
        // One entry in the upload directory for the blocked file; it must go away when the row is
        // deleted.
        final File[] temp = new File(UploadTask.getUploadDirectoryPath()).listFiles();
        assertEquals(1, temp.length);

        // The upgrade item starts the manage-storage action in SettingsWebViewActivity.
        pickFromRowSheet(activity, blocked, R.id.upgrade_action);
        final Intent upgrade = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.amazon.drive.VIEW_MANAGE_STORAGE", upgrade.getAction());
        assertEquals(SettingsWebViewActivity.class.getName(), upgrade.getComponent().getClassName());

        // The delete item must remove both the temp entry and the row, and nothing may reach the
        // server.
        pickFromRowSheet(activity, blocked, R.id.upload_delete_action);
        await("the row and its temp folder gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runStartedServices();
                return !temp[0].exists() && !shows(activity.getWindow().getDecorView(), "big.txt");
            }
        });
        assertEquals(null, mServer.findChild(mServer.rootId(), "big.txt"));
    }

    /** Starts the app and adds the file that another app hands over at the uri. */
    private MainActivity addFromAnotherApp(final Uri uri) throws Exception {
        final MainActivity activity = start(MainActivity.class, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.add_files_button).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Choice 2 leads to GET_CONTENT, and the result carries one uri as its data, not as
        // ClipData.
        choose((DialogFragment) last(activity), 2);
        Shadows.shadowOf(activity).receiveResult(Shadows.shadowOf(activity).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().setData(uri));
        return activity;
    }

    @Test
    public void aFileAddedAsTheScreenTurnsIsUploadedOnce() throws Exception {
        // write registers a quick supplier; the one below replaces it for the same uri, so the
        // first open blocks.
        final Uri once = OtherAppProvider.write("once.txt", "one copy");
        final CountDownLatch screenTurned = new CountDownLatch(1);
        // The other app's stream is slow: the screen turns while the upload dialog's task copies it.
        Shadows.shadowOf(mApp.getContentResolver()).registerInputStreamSupplier(once, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                try {
                    // Waits up to 30 seconds for the turn; an interrupt keeps the thread's flag
                    // and still returns the bytes.
                    screenTurned.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return new ByteArrayInputStream("one copy".getBytes());
            }
        });
        addFromAnotherApp(once);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Recreates the MainActivity that addFromAnotherApp started, while the copy is still
        // blocked.
        final MainActivity turned = (MainActivity) mActivities.get(mActivities.size() - 1).recreate().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The upload dialog must carry over into the recreated activity.
        assertNotNull("the upload dialog is gone", JobHost.dialog(turned, UploadTaskFragment.class));
        screenTurned.countDown();
        assertNotNull(awaitUploaded(mServer.rootId(), "once.txt"));
        await("the upload dialog closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runStartedServices();
                return JobHost.dialog(turned, UploadTaskFragment.class) == null;
            }
        });
        // Settling, running any late starts and settling again gives a second upload time to land;
        // "once (1).txt" would be that second copy's name.
        JobHost.settle();
        runStartedServices();
        JobHost.settle();
        assertEquals(null, mServer.findChild(mServer.rootId(), "once (1).txt"));
    }

    @Test
    public void aFailedUploadWhoseFileWentMissingIsRetriedFromItsRow() throws Exception {
        // With no active network the upload cannot start before its temp copy is removed.
        final ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        final MainActivity activity = addFromAnotherApp(OtherAppProvider.write("gone.txt", "back again"));
        awaitShown(activity, "gone.txt");
        // The temp copy sits one directory down in the upload directory; deleting it makes the
        // coming attempt fail.
        final File temp = new File(UploadTask.getUploadDirectoryPath()).listFiles()[0].listFiles()[0];
        assertTrue(temp.delete());

        // Restoring the earlier network and broadcasting the change lets the queue try the upload,
        // and fail.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(mobile);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final String failed = activity.getString(R.string.folders_list_item_upload_failed);
        awaitShown(activity, failed);
        // The file is written back before Retry is picked, so the retry finds it.
        final FileOutputStream out = new FileOutputStream(temp);
        out.write("back again".getBytes("UTF-8"));
        out.close();
        pickFromRowSheet(activity, failed, R.id.upload_retry_action);
        assertArrayEquals("back again".getBytes("UTF-8"), mServer.bytes(awaitUploaded(mServer.rootId(), "gone.txt")));
    }

    @Test
    public void thePhotoPickedInTheMediaPickerIsUploaded() throws Exception {
        // The photo file exists before DeviceMedia is registered, and the provider serves it from
        // the start.
        DeviceMedia.sPhoto = new File(mApp.getExternalCacheDir(), "beach.jpg");
        final FileOutputStream out = new FileOutputStream(DeviceMedia.sPhoto);
        out.write(new byte[] {4, 2});
        out.close();
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        final String album = mServer.addFolder(mServer.rootId(), "Album");
        final MainActivity main = start(MainActivity.class, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.add_files_button).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Choice 3 starts the media picker; its intent is replayed into a LocalMediaPickerActivity
        // built by the test.
        choose((DialogFragment) last(main), 3);
        final Intent pick = Shadows.shadowOf(main).getNextStartedActivity();
        final Activity picker = start(com.amazon.drive.picker.external.LocalMediaPickerActivity.class, pick);
        // DeviceMedia dates its row now, and the picker must show the Today heading as well as the
        // photo's name.
        awaitShown(picker, "Today");
        awaitShown(picker, "beach.jpg");
        ((View) withText(picker.getWindow().getDecorView(), "beach.jpg").getParent().getParent()).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The destination: the folder chosen in the folder select dialog.
        picker.findViewById(R.id.destination_folder_button).performClick();
        // The folder select screen is built from the picker's intent and registered for tearDown.
        final Intent select = Shadows.shadowOf(picker).getNextStartedActivity();
        final ActivityController<FolderSelectDialogActivity> dialogScreen =
                Robolectric.buildActivity(FolderSelectDialogActivity.class, select).setup();
        mActivities.add(dialogScreen);
        final FolderSelectDialogActivity dialog = dialogScreen.get();
        awaitShown(dialog, "Album");
        ((View) withText(dialog.getWindow().getDecorView(), "Album").getParent().getParent()).performClick();
        final TextView title = (TextView) dialog.findViewById(R.id.folder_select_dialog_toolbar_title);
        await("the album opened", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Album".equals(title.getText().toString());
            }
        });
        // The dialog paused and resumed (the user looked at another app) stays in the album.
        dialogScreen.pause().resume();
        JobHost.settle();
        assertEquals("Album", title.getText().toString());
        dialog.findViewById(R.id.folder_select_dialog_ok_button).performClick();
        // The result names the album's id and is passed back to the picker as the select screen's
        // result.
        assertEquals(album, Shadows.shadowOf(dialog).getResultIntent().getStringExtra("RESULT_NEW_DESTINATION_ID"));
        Shadows.shadowOf(picker).receiveResult(select, Shadows.shadowOf(dialog).getResultCode(),
                Shadows.shadowOf(dialog).getResultIntent());
        picker.findViewById(R.id.external_upload_button).performClick();
        assertArrayEquals(new byte[] {4, 2}, mServer.bytes(awaitUploaded(album, "beach.jpg")));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theMediaPickerListsThePhotosOnceTheUserGrantsStorageAccess() throws Exception {
        DeviceMedia.sPhoto = new File(mApp.getExternalCacheDir(), "dunes.jpg");
        final FileOutputStream out = new FileOutputStream(DeviceMedia.sPhoto);
        out.write(new byte[] {5});
        out.close();
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        // READ_EXTERNAL_STORAGE is denied first, so the picker must ask for it before listing
        // anything.
        Shadows.shadowOf(mApp).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final Activity picker = start(com.amazon.drive.picker.external.LocalMediaPickerActivity.class,
                new Intent(mApp, com.amazon.drive.picker.external.LocalMediaPickerActivity.class));
        final ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(picker).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // The user allows it in the system's prompt.
        Shadows.shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The prompt's answer is delivered by calling onRequestPermissionsResult directly, with
        // the request's own code and names.
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        awaitShown(picker, "dunes.jpg");
    }

    @Test
    public void aFileWhoseCopyBreaksOffShowsTheErrorAndIsNotUploaded() throws Exception {
        final Uri cut = OtherAppProvider.write("cut.txt", "the whole text");
        // The other app's stream gives a few bytes, then breaks off.
        Shadows.shadowOf(mApp.getContentResolver()).registerInputStreamSupplier(cut, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                // InputStream's default bulk read calls read() byte by byte and, after the first
                // byte, stops at an IOException, so the first bulk read answers three bytes and
                // the next one throws.
                return new InputStream() {
                    private int mLeft = 3;

                    @Override
                    public int read() throws IOException {
                        if (mLeft-- > 0) {
                            return 't';
                        }
                        throw new IOException("the other app's stream broke off");
                    }
                };
            }
        });
        final MainActivity activity = addFromAnotherApp(cut);
        // Either outcome ends the wait, so an upload that went through fails the checks below
        // instead of timing out.
        await("an error or the upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runStartedServices();
                return JobHost.dialog(activity, ErrorDialogFragment.class) != null
                        || mServer.findChild(mServer.rootId(), "cut.txt") != null;
            }
        });
        final ErrorDialogFragment error = JobHost.dialog(activity, ErrorDialogFragment.class);
        assertNotNull("no error shown", error);
        assertTrue(shows(error.getDialog().getWindow().getDecorView(), activity.getString(R.string.error_dialog_message)));
        // Settling gives any late upload time to land before checking that none did.
        JobHost.settle();
        assertEquals(null, mServer.findChild(mServer.rootId(), "cut.txt"));
    }

    @Test
    public void aRequestWithAPathIsUploadedIntoItsFoldersReusingThoseThatExist() throws Exception {
        final String photos = mServer.addFolder(mServer.rootId(), "Photos");
        final File file = new File(mApp.getFilesDir(), "pic.jpg");
        final FileOutputStream out = new FileOutputStream(file);
        out.write(7);
        out.close();
        final ArrayList<UploadRequest> requests = new ArrayList<UploadRequest>();
        // Unlike the back-off test's requests, the folder argument here is null and the path is
        // /Photos/2026/.
        requests.add(new UploadRequest(-1, ApplicationScope.getIdentityManager().getMAPAccountSharedPref(),
                "manual_upload", null, Uri.fromFile(file), -1L, "pic.jpg", null, true, true, 0, 0, 0,
                UploadRequest.NO_BLOCKERS, null, null, null, null, 0L, 0L, null, "/Photos/2026/", null, null));
        // The request reaches the service as a started intent, which awaitUploaded delivers.
        mApp.startService(UploadService.newAddUploadRequestsIntent(mApp, DriveUploadService.class, requests));
        // The existing folder is reused and the missing one is made inside it.
        final String year = awaitUploaded(photos, "2026");
        // pic.jpg is looked for inside the 2026 folder just found.
        assertArrayEquals(new byte[] {7}, mServer.bytes(awaitUploaded(year, "pic.jpg")));
    }

    @Test
    public void aShareFromAnotherAppIsUploadedIntoAFolderCreatedInTheDialog() throws Exception {
        final ArrayList<Uri> streams = new ArrayList<Uri>();
        streams.add(OtherAppProvider.write("a.txt", "alpha"));
        streams.add(OtherAppProvider.write("b.txt", "beta"));
        // Two stream uris in one ACTION_SEND_MULTIPLE, as a share of several files arrives.
        final Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        final ImportDialogActivity activity = start(ImportDialogActivity.class, share);
        // A first start lists the root folder (the cold boot) before the dialog shows it.
        await("the root listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runStartedServices();
                return activity.findViewById(R.id.cold_boot_list_blocker).getVisibility() == View.GONE;
            }
        });
        activity.findViewById(R.id.move_dialog_create_folder_button).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The create-folder dialog is the last fragment, and button1 is its positive button.
        final Dialog create = ((DialogFragment) last(activity)).getDialog();
        ((EditText) create.findViewById(R.id.node_name_input)).setText("Shared");
        create.findViewById(android.R.id.button1).performClick();
        final TextView title = (TextView) activity.findViewById(R.id.move_dialog_toolbar_title);
        // The dialog opens the new folder, which shows in its toolbar title.
        await("the new folder opened", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Shared".equals(title.getText().toString());
            }
        });
        activity.findViewById(R.id.move_dialog_ok_button).performClick();
        await("the dialog closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // The new folder is found by name under the root once the dialog has closed.
        final String folderId = mServer.findChild(mServer.rootId(), "Shared");
        assertArrayEquals("beta".getBytes("UTF-8"), mServer.bytes(awaitUploaded(folderId, "b.txt")));
        assertNotNull(awaitUploaded(folderId, "a.txt"));
    }

    @Test
    public void aShareOfTextAloneShowsItsError() {
        // A text/plain send with only EXTRA_TEXT and no stream.
        final Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi");
        final ImportDialogActivity activity = start(ImportDialogActivity.class, share);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The error is the latest dialog, and its positive button ends the activity.
        final Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.upload_text_error_message),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.findViewById(android.R.id.button1).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onMobileDataWithWifiOnlyChosenTheUploadWaitsForWifi() throws Exception {
        final MainActivity activity = start(MainActivity.class, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The first-run banner: Wi-Fi only.
        activity.findViewById(R.id.banner_positive_button).performClick();
        activity.findViewById(R.id.add_files_button).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        choose((DialogFragment) last(activity), 2);
        final Intent getContent = Shadows.shadowOf(activity).getNextStartedActivity();
        Shadows.shadowOf(activity).receiveResult(getContent, Activity.RESULT_OK,
                new Intent().setData(OtherAppProvider.write("wan.txt", "later")));
        // With Wi-Fi only chosen, the network active from the start does not let the upload run:
        // the row shows the blocked text and nothing reaches the server.
        awaitShown(activity, activity.getString(R.string.folders_list_item_wan_blocked));
        assertEquals(null, mServer.findChild(mServer.rootId(), "wan.txt"));

        final ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Both the per-type info and the active info are set to the Wi-Fi network, so either
        // lookup sees it, and the change is then broadcast.
        Shadows.shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(wifi);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNotNull(awaitUploaded(mServer.rootId(), "wan.txt"));
    }

    /** Here the upload queue reads the host's clock, which the test moves on to the alarm's time. */
    @Test
    @Config(instrumentedPackages = "com.amazon.mixtape.upload")
    public void uploadsFailingTogetherBackOffUntilTheAlarmRunsTheQueueAgain() throws Exception {
        // The port is kept so the server can be started again at the same base url.
        final int port = Uri.parse(mServer.baseUrl()).getPort();
        final String root = mServer.rootId();
        // The storage service is out of reach: six uploads fail at once, too many for a back-off
        // that the queue waits out itself.
        mServer.stop();
        final ArrayList<UploadRequest> requests = new ArrayList<UploadRequest>();
        for (int i = 0; i < 6; i++) {
            final File file = new File(mApp.getFilesDir(), i + ".txt");
            final FileOutputStream out = new FileOutputStream(file);
            out.write(i);
            out.close();
            requests.add(new UploadRequest(-1, ApplicationScope.getIdentityManager().getMAPAccountSharedPref(),
                    "manual_upload", root, Uri.fromFile(file), -1L, file.getName(), null, true, true, 0, 0, 0,
                    UploadRequest.NO_BLOCKERS, null, null, null, null, 0L, 0L, null, null, null, null));
        }
        mApp.startService(UploadService.newAddUploadRequestsIntent(mApp, DriveUploadService.class, requests));
        final ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // The wait needs both a scheduled alarm and the service having stopped itself with its
        // latest start id, so the queue is idle while the alarm is pending.
        await("the back-off alarm, with the queue idle", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                runStartedServices();
                return alarms.peekNextScheduledAlarm() != null
                        && Shadows.shadowOf(mUploads.get()).getStopSelfId() == mStartId;
            }
        });
        final ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The back-off is the alarm's trigger time minus the shadowed current time, and it must be
        // more than 30 seconds.
        final long backOff = alarm.getTriggerAtMs() - ShadowSystem.currentTimeMillis();
        assertTrue(backOff > TimeUnit.SECONDS.toMillis(30));

        // The service is back when the alarm goes off, and the queue runs again.
        mServer = StorageStandIn.start(port);
        try {
            // Moving the clock by exactly the back-off reaches the trigger time before the alarm
            // fires.
            ShadowSystemClock.advanceBy(backOff, TimeUnit.MILLISECONDS);
            // Whatever service start the alarm causes is delivered by the awaitUploaded calls
            // below.
            alarms.fireAlarm(alarm);
            // Each file i.txt holds the single byte i, and all six are checked.
            for (int i = 0; i < 6; i++) {
                assertArrayEquals(new byte[] {(byte) i}, mServer.bytes(awaitUploaded(root, i + ".txt")));
            }
        } finally {
            // The restarted server is stopped here, whether or not the checks passed.
            mServer.stop();
        }
    }
}
