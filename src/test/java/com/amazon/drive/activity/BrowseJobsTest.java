/*
 * Runs the main browsing flows on the host runner against the storage server from
 * StandIns.server(), with one signed-in account. It covers cold-boot listing and folder
 * navigation, pull-to-refresh sync, sort and layout choices, multi-select, search with its history
 * and go-to-folder, recents sections, search matching and retry after a failed listing. Activities
 * are built with Robolectric, and await polls a condition while idling the main looper and running
 * started services by hand. Screens are read as the texts of the TextViews in a laid-out list, and
 * rows are found and tapped by one of their texts.
 */
package com.amazon.drive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.design.widget.BottomNavigationView;
import android.util.Base64;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.clouddrive.extended.model.NodeExtended;
import com.amazon.drive.R;
import com.amazon.drive.cds.DriveSyncService;
import com.amazon.drive.cds.DriveUploadService;
import com.amazon.drive.fragment.FoldersFragment;
import com.amazon.drive.fragment.SortOrder;
import com.amazon.drive.multiselect.MultiselectManager;
import com.amazon.drive.service.ColdBootHelperService;
import com.amazon.drive.testing.HostRunner;
import com.amazon.drive.testing.StandIns;
import com.amazon.drive.ui.BottomsheetFragment;
import com.amazon.drive.ui.ListErrorDialog;
import com.amazon.drive.util.ContentProviderUtil;
import com.amazon.drive.util.Optional;
import com.amazon.drive.view.SingleRefreshSwipeRefreshLayout;
import com.amazon.mixtape.account.AccountContextFactory;
import com.amazon.mixtape.account.MetadataStore;
import com.amazon.mixtape.sync.MixtapeSyncService;
import com.amazon.mixtape.utils.ISO8601;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import standin.storage.StorageStandIn;

/** Browse, sync, sort, layout, select, recents, search and go-to-folder, from MainActivity. */
@RunWith(HostRunner.class)
public class BrowseJobsTest {
    private Application mApp;
    private StorageStandIn mServer;
    private String mAccount;

    @Before
    public void setUp() throws Exception {
        // Each test starts from no listed folders, a new server and one signed-in account. The
        // upload and sync services are bound so the app's bindService calls reach real binders.
        mApp = RuntimeEnvironment.getApplication();
        // The listed folders are kept in final sets that the runner leaves alone.
        ColdBootHelperService.clearListedNodes();
        mServer = StandIns.server();
        mAccount = StandIns.signIn();
        // The host binds services that the app binds to: hand out their binders.
        serve(new Intent(mApp, DriveUploadService.class), DriveUploadService.class);
        serve(new Intent(mApp, DriveSyncService.class).setAction("com.amazon.mixtape.sync.service.BIND_FOR_OBSERVER"),
                DriveSyncService.class);
    }

    /**
     * Creates the service and registers what its onBind returns as the answer to a bindService
     * with this exact intent and component.
     */
    private void serve(final Intent intent, final Class<? extends Service> serviceClass) {
        final Service service = Robolectric.buildService(serviceClass, intent).create().get();
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(mApp, serviceClass), service.onBind(intent));
    }

    /** Runs the started services as the host would, and idles the main looper until done() holds. */
    private void await(final Callable<Boolean> done) throws Exception {
        // Up to 2000 rounds, 50 ms apart. Each round idles first and checks done before any
        // service runs, so a condition already true returns at once. Of the started services only
        // ColdBootHelperService is run; any other started intent is taken off the queue and left
        // unrun.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            // Services run once the loaders that the screen started have had their time.
            Thread.sleep(50);
            Intent started;
            while ((started = shadowOf(mApp).getNextStartedService()) != null) {
                if (ColdBootHelperService.class.getName().equals(started.getComponent().getClassName())) {
                    // On the main thread: the host's ResultReceiver answers on the sending thread,
                    // where a device posts to the receiver's handler.
                    final Method handle = ColdBootHelperService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(Robolectric.buildService(ColdBootHelperService.class, started).create().get(), started);
                }
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Collects depth-first, in child order, the text of every TextView, including subclasses such
     * as buttons and edit fields. Other leaf views add nothing.
     */
    private static void texts(final View view, final List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static List<String> shown(final MainActivity activity) {
        return shown(activity.findViewById(R.id.folders_recycler_view));
    }

    /** The texts that a list shows, laid out on a tall screen. */
    private static List<String> shown(final View list) {
        // An unspecified measure, then a 1000 by 4000 layout, makes a RecyclerView create child
        // views for its rows. Only rows that fit that height are seen.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        final List<String> out = new ArrayList<String>();
        texts(list, out);
        return out;
    }

    /** Taps the list row that shows the given text. */
    private static void tap(final MainActivity activity, final String text) {
        row(activity.findViewById(R.id.folders_recycler_view), text).performClick();
    }

    /** The row of a list that shows the given text. */
    private static View row(final View list, final String text) {
        // Lays the list out first so its children exist. It then returns the first direct child
        // whose own texts contain the text exactly, or fails the test.
        shown(list);
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            final List<String> rowTexts = new ArrayList<String>();
            texts(((ViewGroup) list).getChildAt(i), rowTexts);
            if (rowTexts.contains(text)) {
                return ((ViewGroup) list).getChildAt(i);
            }
        }
        throw new AssertionError(text + " not shown");
    }

    private void awaitShown(final MainActivity activity, final String text) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(activity).contains(text);
            }
        });
    }

    private void awaitShown(final View list, final String text) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(list).contains(text);
            }
        });
    }

    @Test
    public void coldBootListsTheRootAndAFolderOpensAndBackReturns() throws Exception {
        // Docs is a folder, and the listing must place it before the files, as checked at the
        // assertion after the thumbnail wait.
        final String docs = mServer.addFolder(mServer.rootId(), "Docs");
        mServer.addFile(docs, "inner.txt", "x".getBytes());
        mServer.addFile(mServer.rootId(), "top.txt", "y".getBytes());
        mServer.addFile(mServer.rootId(), "top.png", Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitShown(activity, "top.txt");
        // Thumbnails load asynchronously, so this waits until the image row's thumbnail is visible
        // and holds a bitmap.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final ImageView thumbnail = (ImageView) row(activity.findViewById(R.id.folders_recycler_view), "top.png")
                        .findViewById(R.id.node_thumbnail);
                return thumbnail.getVisibility() == View.VISIBLE && thumbnail.getDrawable() instanceof BitmapDrawable;
            }
        });
        assertTrue(shown(activity).indexOf("Docs") < shown(activity).indexOf("top.txt"));
        // The blocker is hidden once the cold-boot listing has shown.
        assertEquals(View.GONE, activity.findViewById(R.id.cold_boot_list_blocker).getVisibility());

        tap(activity, "Docs");
        awaitShown(activity, "inner.txt");
        // Opening a folder titles the bar with its name. Back returns to the root, titled with the
        // root name string.
        assertEquals("Docs", activity.getSupportActionBar().getTitle());
        activity.onBackPressed();
        awaitShown(activity, "top.txt");
        assertEquals(activity.getString(R.string.folders_list_root_name), activity.getSupportActionBar().getTitle());
    }

    /** Runs the sync that the app requested, as the sync framework runs DriveSyncService's adapter. */
    private void runRequestedSync(final int requestsSoFar) throws Exception {
        // Waits until the sync framework has counted more than requestsSoFar requests for the
        // first account of the app's type and this authority. It then runs the adapter of a new
        // DriveSyncService on this thread, with empty extras and no provider client. The adapter
        // is read from MixtapeSyncService's private mSyncAdapter.
        final String authority = mApp.getString(R.string.mixtape_provider_content_authority);
        // A one-element array lets the anonymous Callable hand the found account out.
        final Account[] account = new Account[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final Account[] accounts = AccountManager.get(mApp).getAccountsByType(mApp.getString(R.string.mixtape_account_type));
                // No account yet counts as not ready, rather than failing the wait.
                account[0] = accounts.length == 0 ? null : accounts[0];
                final ShadowContentResolver.Status status = account[0] == null ? null
                        : ShadowContentResolver.getStatus(account[0], authority);
                return status != null && status.syncRequests > requestsSoFar;
            }
        });
        final DriveSyncService service = Robolectric.buildService(DriveSyncService.class).create().get();
        final Field adapter = MixtapeSyncService.class.getDeclaredField("mSyncAdapter");
        adapter.setAccessible(true);
        ((AbstractThreadedSyncAdapter) adapter.get(service)).onPerformSync(account[0], new Bundle(), authority, null,
                new SyncResult());
    }

    /** Pulls the list down; a sync requested then runs when syncsSoFar is not negative. */
    private void pullToRefresh(final MainActivity activity, final int syncsSoFar) throws Exception {
        // Calls the refresh listener held in SwipeRefreshLayout's private mListener instead of
        // making a gesture. The spinner must be on right after the call. With a negative
        // syncsSoFar no sync is run, and only the spinner stopping is awaited.
        final SingleRefreshSwipeRefreshLayout layout =
                (SingleRefreshSwipeRefreshLayout) activity.findViewById(R.id.folders_swipe_refresh);
        final Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        assertTrue(layout.mRefreshing);
        if (syncsSoFar >= 0) {
            runRequestedSync(syncsSoFar);
        }
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !layout.mRefreshing;
            }
        });
    }

    @Test
    public void aPullSyncsNewAndTrashedNodesAndAFailedSyncStopsTheSpinner() throws Exception {
        final String gone = mServer.addFile(mServer.rootId(), "gone.txt", "g".getBytes());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitShown(activity, "gone.txt");
        // Runs the first sync the app requests, so the next sync-driven pull is the second request
        // and waits for a count above 1.
        runRequestedSync(0);
        final String root = mServer.rootId();
        mServer.addFile(root, "synced.txt", "s".getBytes());
        JobHost.trashElsewhere(mServer, gone);

        // Before the cold boot is seen as done, a pull lists the folder; after it, a pull syncs.
        pullToRefresh(activity, -1);
        // That first pull only re-listed the folder, so the trashed node is still shown.
        assertTrue(shown(activity).contains("gone.txt"));
        // The next node request fails, so this pull's sync fails. The spinner must still stop, and
        // the list keeps gone.txt.
        mServer.failNextNodeRequests(1);
        pullToRefresh(activity, 1);
        assertTrue(shown(activity).contains("gone.txt"));
        // The third request's sync succeeds: the new file appears and the trashed one disappears.
        pullToRefresh(activity, 2);
        awaitShown(activity, "synced.txt");
        assertFalse(shown(activity).contains("gone.txt"));
    }

    @Test
    public void theSortSheetReordersFoldersFirstIgnoringCaseAndKeepsTheChoice() throws Exception {
        final String root = mServer.rootId();
        mServer.addFile(root, "beta-s.txt", "1".getBytes());
        mServer.addFile(root, "Alpha-s.txt", "2".getBytes());
        mServer.addFile(root, "Cee-s.txt", "3".getBytes());
        mServer.addFolder(root, "zed-s");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitShown(activity, "Cee-s.txt");
        // By default folders come first, then files by name ignoring case: Alpha, beta, Cee. Only
        // texts containing "-s" are compared, so other texts on screen do not count.
        assertEquals(Arrays.asList("zed-s", "Alpha-s.txt", "beta-s.txt", "Cee-s.txt"), named(shown(activity), "-s"));

        shadowOf(activity).clickMenuItem(R.id.toggle_sort_order);
        // Picking name here gives descending order, Cee, beta, Alpha, with the folder still first.
        // NAME_DESC is then read back from preferences.
        ShadowDialog.getLatestDialog().findViewById(R.id.sort_by_name).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return named(shown(activity), "-s").equals(Arrays.asList("zed-s", "Cee-s.txt", "beta-s.txt", "Alpha-s.txt"));
            }
        });
        assertEquals(SortOrder.NAME_DESC, SortOrder.getSortOrderFromPrefsOrDefault());
    }

    @Test
    public void theLayoutItemSwitchesBetweenListAndGridAndKeepsTheChoice() throws Exception {
        mServer.addFile(mServer.rootId(), "grid.txt", "1".getBytes());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitShown(activity, "grid.txt");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.folders_recycler_view);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        // The switch to a grid shows after one idle. A new MainActivity reads the saved choice and
        // starts in grid.
        shadowOf(activity).clickMenuItem(R.id.grid);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(shown(activity).contains("grid.txt"));

        final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitShown(again, "grid.txt");
        assertTrue(((RecyclerView) again.findViewById(R.id.folders_recycler_view)).getLayoutManager()
                instanceof GridLayoutManager);
    }

    /**
     * Reads a private field declared on the owner's own class; a field declared only on a
     * superclass is not found.
     */
    private static Object field(final Object owner, final String name) throws Exception {
        final Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void aLongPressAndSelectAllSelectRowsAndTheMenuFitsTheSelection() throws Exception {
        mServer.addFolder(mServer.rootId(), "sel-folder");
        mServer.addFile(mServer.rootId(), "sel-file.txt", "1".getBytes());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitShown(activity, "sel-file.txt");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.folders_recycler_view);
        final int rows = list.getAdapter().getItemCount();

        // A long press starts the action mode with one row, and a single file offers download.
        row(list, "sel-file.txt").performLongClick();
        final FoldersFragment fragment = (FoldersFragment) activity.getFragmentManager().findFragmentById(R.id.main_container);
        final MultiselectManager manager = (MultiselectManager) field(fragment, "mMultiselectManager");
        final ActionMode mode = (ActionMode) ((Optional<?>) field(manager, "mActionMode")).get();
        assertEquals(1, manager.getSelectedCount());
        assertTrue(mode.getMenu().findItem(R.id.download).isVisible());

        // Select all selects every adapter item, the folder included. The title shows the count,
        // download is hidden for this mixed selection, and delete stays.
        shadowOf(activity).clickMenuItem(R.id.select_all);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows, manager.getSelectedCount());
        assertEquals(activity.getString(R.string.multiselect_title, rows), mode.getTitle());
        assertFalse(mode.getMenu().findItem(R.id.download).isVisible());
        assertTrue(mode.getMenu().findItem(R.id.delete).isVisible());
    }

    /**
     * Keeps, in order, the texts that contain part, so a test compares only its own rows.
     */
    private static List<String> named(final List<String> texts, final String part) {
        final List<String> out = new ArrayList<String>();
        for (final String text : texts) {
            if (text.contains(part)) {
                out.add(text);
            }
        }
        return out;
    }

    /** Opens All Files, runs the first sync, and opens search from the menu, searching for query. */
    private SearchActivity search(final String shownAtRoot, final String query) throws Exception {
        // Waits for the root listing to show shownAtRoot, then runs the first sync so the search
        // has nodes to match. SearchActivity is built from the intent main started. The input gets
        // focus before the IME search action is sent.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitShown(main, shownAtRoot);
        runRequestedSync(0);
        shadowOf(main).clickMenuItem(R.id.search);
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final EditText input = (EditText) search.findViewById(R.id.search_input);
        shadowOf(search).setCurrentFocus(input);
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search;
    }

    @Test
    public void searchFindsNodesByNameKeepsTheQueryAndAHitOpensItsPreview() throws Exception {
        final String trips = mServer.addFolder(mServer.rootId(), "Trips");
        final String photo = mServer.addFile(trips, "beach-photo.jpg", "p".getBytes());
        // "photo" matches beach-photo.jpg. Exactly one shown text with a dot means only that one
        // file was found.
        final SearchActivity search = search("Trips", "photo");
        final View results = search.findViewById(R.id.search_recycler_view);
        awaitShown(results, "beach-photo.jpg");
        assertEquals(1, named(shown(results), ".").size());

        row(results, "beach-photo.jpg").performClick();
        final Intent preview = shadowOf(search).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());

        ((EditText) search.findViewById(R.id.search_input)).setText("");
        final View suggestions = search.findViewById(R.id.suggestions_list);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(suggestions).contains("photo");
            }
        });
        search.findViewById(R.id.clear_search_history_button).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(suggestions).isEmpty();
            }
        });
    }

    @Test
    public void goToFolderFromASearchHitsSheetOpensItsParent() throws Exception {
        final String album = mServer.addFolder(mServer.rootId(), "Album");
        mServer.addFile(album, "goto-me.png", "p".getBytes());
        final SearchActivity search = search("Album", "goto");
        final View results = search.findViewById(R.id.search_recycler_view);
        awaitShown(results, "goto-me.png");
        // The overflow button opens a BottomsheetFragment, and the last one among the fragments is
        // kept.
        row(results, "goto-me.png").findViewById(R.id.overflow_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BottomsheetFragment sheet = null;
        for (final Fragment fragment : search.getFragmentManager().getFragments()) {
            if (fragment instanceof BottomsheetFragment) {
                sheet = (BottomsheetFragment) fragment;
            }
        }
        final ListView items = (ListView) sheet.getView().findViewById(R.id.bottom_sheet_list);
        for (int i = 0; i < items.getCount(); i++) {
            // Sheet rows carry their item ids, so the go-to-folder row is found and clicked by id.
            if (items.getItemIdAtPosition(i) == R.id.go_to_folder) {
                items.performItemClick(items.getChildAt(i), i, R.id.go_to_folder);
            }
        }
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(search).peekNextStartedActivity() != null;
            }
        });
        // The started intent opens MainActivity on the file's parent folder, titled with its name.
        final MainActivity folder = Robolectric.buildActivity(MainActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        awaitShown(folder, "goto-me.png");
        assertEquals("Album", folder.getSupportActionBar().getTitle());
    }

    /**
     * Builds a node as a sync would store it: an available file under a fixed parent id, with the
     * name used as the id too. modified is written as UTC ISO 8601 text.
     */
    private static NodeExtended file(final String name, final long modified) {
        final NodeExtended node = new NodeExtended();
        node.id = name;
        node.name = name;
        node.kind = "FILE";
        node.status = "AVAILABLE";
        node.parents = Arrays.asList("root-of-recents");
        node.modifiedDate = ISO8601.getStringFromUnixTimestamp(modified);
        return node;
    }

    @Test
    public void recentsListsFilesInTimeSectionsAndATapOpensThePreview() throws Exception {
        mServer.addFile(mServer.rootId(), "recent-now.txt", "n".getBytes());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitShown(activity, "recent-now.txt");
        runRequestedSync(0);
        // Rows written as a sync writes them, at the edges of the sections.
        final Calendar midnight = Calendar.getInstance();
        // Local midnight today. One millisecond after it must fall under Today, and 40 days before
        // it under Older.
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // These rows go straight into the metadata store, not through the server.
        store().saveNodes(Arrays.asList(file("midnight.txt", midnight.getTimeInMillis() + 1),
                        file("long-ago.txt", midnight.getTimeInMillis() - 40L * 24 * 3600 * 1000)));

        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_recents);
        shadowOf(Looper.getMainLooper()).idle();
        final View list = activity.findViewById(R.id.recent_recycler_view);
        awaitShown(list, "long-ago.txt");
        final List<String> texts = shown(list);
        final int today = texts.indexOf(activity.getString(R.string.time_bucket_today));
        final int older = texts.indexOf(activity.getString(R.string.time_bucket_older));
        // Headers precede their files: Today comes before recent-now.txt and midnight.txt, and
        // Older comes after midnight.txt and before long-ago.txt.
        assertTrue(today >= 0 && today < texts.indexOf("recent-now.txt") && today < texts.indexOf("midnight.txt"));
        assertTrue(texts.indexOf("midnight.txt") < older && older < texts.indexOf("long-ago.txt"));

        row(list, "recent-now.txt").performClick();
        assertEquals(PreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private MetadataStore store() {
        // The signed-in account's metadata store for the app's provider authority.
        return AccountContextFactory.getContextForAccountId(mApp, mAccount)
                .createMetadataStore(mApp.getString(R.string.mixtape_provider_content_authority));
    }

    private List<String> found(final String query) {
        // Runs the search loader's query on this thread with loadInBackground. It returns the
        // names in cursor order and closes the cursor after reading.
        final Cursor cursor = ContentProviderUtil.getSearchCursorLoader(mApp, query,
                ContentProviderUtil.NODE_PROJECTION, null, null).loadInBackground();
        final List<String> names = new ArrayList<String>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return names;
    }

    @Test
    public void searchMatchesWordStartsAndTakesWildcardCharactersLiterally() throws Exception {
        store().saveNodes(Arrays.asList(file("a?b.txt", 0), file("axb.txt", 0), file("a*c.txt", 0),
                file("abbc.txt", 0), file("a[1].txt", 0), file("a1.txt", 0), file("My-File_v2.txt", 0)));
        // ?, * and [ ] are matched as plain characters, and case is ignored, so A*C finds a*c.txt.
        // "file v2" matches My-File_v2.txt because each word starts a word of the name. "ile"
        // starts none, so it finds nothing.
        assertEquals(Arrays.asList("a?b.txt"), found("a?b"));
        assertEquals(Arrays.asList("a*c.txt"), found("A*C"));
        assertEquals(Arrays.asList("a[1].txt"), found("a[1]"));
        assertEquals(Arrays.asList("My-File_v2.txt"), found("file v2"));
        assertEquals(new ArrayList<String>(), found("ile"));
    }

    /**
     * Returns the first ListErrorDialog among the activity's fragments, or null while none has
     * been added.
     */
    private static ListErrorDialog errorDialog(final MainActivity activity) {
        for (final Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof ListErrorDialog) {
                return (ListErrorDialog) fragment;
            }
        }
        return null;
    }

    @Test
    public void aFailedColdBootListingOffersARetryThatWorks() throws Exception {
        mServer.addFile(mServer.rootId(), "after-retry.txt", "z".getBytes());
        // Failing the first node request makes the cold-boot listing fail. The error dialog
        // appears while the blocker stays visible, and its positive button retries the listing.
        mServer.failNextNodeRequests(1);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return errorDialog(activity) != null;
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cold_boot_list_blocker).getVisibility());
        ((android.support.v7.app.AlertDialog) errorDialog(activity).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitShown(activity, "after-retry.txt");
        assertEquals(View.GONE, activity.findViewById(R.id.cold_boot_list_blocker).getVisibility());
    }
}
