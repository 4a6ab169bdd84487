package com.amazon.drive.activity;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.application.ApplicationScope;
import com.amazon.drive.fragment.CreateFolderDialogFragment;
import com.amazon.drive.fragment.DeleteItemFragment;
import com.amazon.drive.fragment.FoldersFragment;
import com.amazon.drive.fragment.RenameDialogFragment;
import com.amazon.drive.service.BusinessMetricsHelperService;
import com.amazon.drive.testing.HostRunner;
import com.amazon.drive.testing.StandIns;
import com.amazon.drive.ui.ErrorDialogFragment;
import com.amazon.drive.ui.NodeNameInputDialog;
import com.amazon.drive.util.ContentProviderUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import standin.storage.StorageStandIn;

import static com.amazon.drive.activity.JobHost.await;
import static com.amazon.drive.activity.JobHost.dialog;
import static com.amazon.drive.activity.JobHost.idle;
import static com.amazon.drive.activity.JobHost.list;
import static com.amazon.drive.activity.JobHost.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create folder, rename, move and delete, from the folder list of MainActivity. */
@RunWith(HostRunner.class)
public class OrganizeJobsTest {
    private StorageStandIn mServer;
    /**
     * Node id of this test's top folder, created under the server root in setUp; every node a test
     * adds sits under it.
     */
    private String mTop;
    /**
     * Name of that folder: "Top-" plus the first six characters of a random UUID, for example
     * "Top-3f2a9c". open() passes it to MainActivity, and the move tests click it in the
     * navigation list.
     */
    private String mName;

    /**
     * "a/b" fails the name check inside the open dialog. "taken" is refused as a duplicate of
     * "Taken" even though the case differs, and that error shows in a new dialog that replaces the
     * first, so next() is needed to reach it.
     */
    @Test
    public void createFolderRefusesBadNamesAndOpensTheNewFolder() throws Exception {
        mServer.addFolder(mTop, "Taken");
        final MainActivity main = open();
        shadowOf(main).clickMenuItem(R.id.create_folder);
        idle();
        // Not final, because it is reassigned to the replacement dialog.
        DialogFragment dialog = dialog(main, CreateFolderDialogFragment.class);

        type(dialog, "a/b");
        assertEquals(main.getString(R.string.create_folder_invalid_name), error(dialog));
        type(dialog, "taken");
        dialog = next(main, dialog);
        assertEquals(main.getString(R.string.create_folder_duplicate_error), error(dialog));

        type(dialog, "Fresh");
        // A successful create opens the new folder, so its name becomes the action bar title.
        awaitTitle(main, "Fresh");
        final String id = mServer.findChild(mTop, "Fresh");
        assertEquals("Fresh", ContentProviderUtil.getNodeName(main.getContentResolver(), id).get());
    }

    @Test
    public void renameFromTheSheetReachesServerDatabaseAndList() throws Exception {
        final String file = mServer.addFile(mTop, "old.txt", new byte[] {1});
        mServer.addFile(mTop, "other.txt", new byte[] {2});
        final MainActivity main = open();
        sheet(main, "old.txt", R.id.rename);
        final DialogFragment first = dialog(main, RenameDialogFragment.class);
        type(first, "other.txt");
        final DialogFragment again = next(main, first);
        assertEquals(main.getString(R.string.rename_duplicate_file_error), error(again));
        assertEquals("old.txt", mServer.name(file));

        type(again, "new.txt");
        awaitRow(list(main), "new.txt");
        assertEquals("new.txt", mServer.name(file));
        assertEquals("new.txt", ContentProviderUtil.getNodeName(main.getContentResolver(), file).get());

        // Clicking the row only records the PreviewActivity intent, so the test builds that
        // activity itself from the intent.
        row(list(main), "new.txt").performClick();
        final PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        shadowOf(preview).clickMenuItem(R.id.rename);
        idle();
        type(dialog(preview, RenameDialogFragment.class), "last.txt");
        // The file id is returned as a non-null marker once the provider holds the new name; the
        // notify below is only useful after that.
        await(new JobHost.Until<String>() {
            String get() {
                return "last.txt".equals(ContentProviderUtil.getNodeName(preview.getContentResolver(), file).get()) ? file : null;
            }
        });
        // Android tells observers of a node's own URI when its table's URI changes; Robolectric does not.
        preview.getContentResolver().notifyChange(ContentProviderUtil.getNodeUri(
                ApplicationScope.getIdentityManager().getMAPAccountSharedPref(), file), null);
        // The toolbar title updates only after the notification above, so the test polls for it
        // separately.
        await(new JobHost.Until<Object>() {
            Object get() {
                final Toolbar bar = (Toolbar) preview.findViewById(R.id.duke_nukem_toolbar);
                return "last.txt".equals(String.valueOf(bar.getTitle())) ? bar : null;
            }
        });
        assertEquals("last.txt", mServer.name(file));
    }

    @Test
    public void aRenameWhoseScreenClosesWhileItIsSentStillEndsWell() throws Exception {
        final String file = mServer.addFile(mTop, "away.txt", new byte[] {1});
        final MainActivity main = open();
        sheet(main, "away.txt", R.id.rename);
        final DialogFragment rename = dialog(main, RenameDialogFragment.class);
        // A one-element array, so the anonymous handler can store the throwable where the test can
        // read it.
        final Throwable[] crash = new Throwable[1];
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on the app's own threads would otherwise go unseen by the test; this records
        // them, and the finally block puts the previous handler back.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(final Thread thread, final Throwable e) {
                crash[0] = e;
            }
        });
        try {
            // The service is slow to answer (the stand-in holds node requests while its lock is
            // held), and the user leaves the screen before the answer is in.
            synchronized (mServer) {
                type(rename, "back.txt");
                // The activity is destroyed through the controller that open() kept, while the
                // lock is still held, so the rename request cannot be answered before the screen
                // is gone.
                mMain.pause().stop().destroy();
            }
            // filterEquals compares action, data, type, class and categories but not extras, so
            // this finds the started success intent whatever extras it carries.
            final Intent success = BusinessMetricsHelperService.newRenameSuccessIntent(main, file);
            // The wait ends on whichever comes first: the success intent being started or a crash
            // being recorded.
            await(new JobHost.Until<Object>() {
                Object get() {
                    try {
                        for (Intent started : shadowOf(main.getApplication()).getAllStartedServices()) {
                            if (success.filterEquals(started)) {
                                return started;
                            }
                        }
                    } catch (ConcurrentModificationException stillStarting) {
                        // The app's worker threads start services too: read again on the next tick.
                    }
                    // Null while neither has happened, which keeps await polling.
                    return crash[0];
                }
            });
            // The wait may have ended on a crash, so a crash is reported here before any result is
            // checked.
            if (crash[0] != null) {
                throw new AssertionError("the app crashed", crash[0]);
            }
            assertEquals("back.txt", mServer.name(file));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /**
     * Passes if handling a duplicate-name answer after the screen is destroyed throws nothing, on
     * the pool or on the main looper.
     */
    @Test
    public void aFolderNameClashAnsweredAfterTheScreenClosedEndsWell() throws Exception {
        mServer.addFolder(mTop, "Taken");
        final MainActivity main = open();
        shadowOf(main).clickMenuItem(R.id.create_folder);
        idle();
        // The user leaves the screen before the service answers that the name is taken.
        synchronized (mServer) {
            type(dialog(main, CreateFolderDialogFragment.class), "taken");
            mMain.pause().stop().destroy();
        }
        // Cast so that the active count and queue of the shared AsyncTask pool can be read.
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until the pool has no running task and nothing queued, meaning the create request
        // has finished.
        await(new JobHost.Until<Object>() {
            Object get() {
                return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() ? tasks : null;
            }
        });
        // Runs the callbacks that finishing work posted to the main looper; an exception in them
        // fails the test.
        idle();
    }

    /**
     * Moves a folder and a file together into a folder created from inside the move dialog, then
     * follows the snackbar action to it.
     */
    @Test
    public void moveSelectionIntoAFolderCreatedInTheDialog() throws Exception {
        final String sub = mServer.addFolder(mTop, "Sub");
        final String file = mServer.addFile(mTop, "f.txt", new byte[] {1});
        mServer.addFolder(mTop, "Other");
        final MainActivity main = open();
        final RecyclerView list = list(main);
        // The long click starts selection with "Sub", and the plain click adds "f.txt" to it.
        row(list, "Sub").performLongClick();
        row(list, "f.txt").performClick();
        final FoldersFragment folders = (FoldersFragment) main.getFragmentManager().findFragmentById(R.id.main_container);
        folders.onActionItemClicked(null, new RoboMenuItem(R.id.move_folder));
        // The move dialog is started for a result; its extra must hold both ids, in any order.
        final ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(new HashSet<String>(Arrays.asList(sub, file)),
                new HashSet<String>(started.intent.getStringArrayListExtra("TARGET_NODE_IDS_KEY")));

        final MoveDialogActivity move = Robolectric.buildActivity(MoveDialogActivity.class, started.intent).setup().get();
        idle();
        click(navigation(move), mName);
        // "Sub" is one of the nodes being moved, so it is shown disabled as a target, while
        // "Other" stays enabled.
        assertFalse(awaitRow(navigation(move), "Sub").isEnabled());
        assertTrue(row(navigation(move), "Other").isEnabled());

        move.findViewById(R.id.move_dialog_create_folder_button).performClick();
        idle();
        type(dialog(move, CreateFolderDialogFragment.class), "Dest");
        // Creating "Dest" in the dialog opens it, and its name becomes the dialog's title.
        await(new JobHost.Until<Object>() {
            Object get() {
                return "Dest".equals(((TextView) move.findViewById(R.id.move_dialog_toolbar_title)).getText().toString()) ? move : null;
            }
        });
        final String dest = mServer.findChild(mTop, "Dest");
        // OK moves the selection into the folder the dialog is showing, which is now "Dest".
        move.findViewById(R.id.move_dialog_ok_button).performClick();
        awaitFinish(move);
        assertEquals(Arrays.asList(dest), mServer.parents(sub));
        assertEquals(Arrays.asList(dest), mServer.parents(file));
        assertEquals(dest, ContentProviderUtil.getParentFolderNodeId(file).get());

        // Robolectric does not return the result on its own, so the test hands the move dialog's
        // result to MainActivity.
        shadowOf(main).receiveResult(started.intent, shadowOf(move).getResultCode(), shadowOf(move).getResultIntent());
        idle();
        // The snackbar action appears once the result is handled; clicking it must open "Dest".
        final View action = await(new JobHost.Until<View>() {
            View get() {
                return main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
            }
        });
        action.performClick();
        awaitTitle(main, "Dest");
    }

    /**
     * A folder whose rule allows only MOVE must show the move item in its sheet but not rename or
     * delete.
     */
    @Test
    public void aFoldersAccessRuleHidesTheActionsItDisallows() throws Exception {
        // One rule, "moveOnly", whose only allowed node action is MOVE; the next line gives
        // "Locked" that rule.
        mServer.setAccessRules("[{\"ruleId\":\"moveOnly\",\"allowedNodeActions\":[\"MOVE\"]}]");
        mServer.setAccessRule(mServer.addFolder(mTop, "Locked"), "moveOnly");
        final MainActivity main = open();
        // Waits until the app has loaded the rule, seen as a non-empty set of disallowed actions
        // for it; before that the sheet could still show every item.
        await(new JobHost.Until<Object>() {
            Object get() {
                return ApplicationScope.getNodeActionLookup().disallowedUserActionsForNode("moveOnly", false)
                        .isEmpty() ? null : main;
            }
        });
        // getItemId returns long, so the ids are gathered as Long and the R.id ints are cast
        // before checking.
        final ListView items = sheetItems(main, "Locked");
        final Set<Long> shown = new HashSet<Long>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            shown.add(items.getAdapter().getItemId(i));
        }
        assertTrue(shown.contains((long) R.id.move_folder));
        assertFalse(shown.contains((long) R.id.rename_folder));
        assertFalse(shown.contains((long) R.id.delete));
    }

    /**
     * Moving one file out of a restricted folder must ask for confirmation first, and the file
     * moves only after the positive button.
     */
    @Test
    public void moveOneFileOffAnExternalDriveAsksFirst() throws Exception {
        final String drive = mServer.addFolder(mTop, "Drive");
        mServer.setRestricted(drive);
        final String file = mServer.addFile(drive, "photo.jpg", new byte[] {1});
        final MainActivity main = open();
        click(list(main), "Drive");
        sheet(main, "photo.jpg", R.id.move);
        final Intent started = shadowOf(main).getNextStartedActivity();
        // The controller is kept so the dialog can be paused and resumed.
        final ActivityController<MoveDialogActivity> controller = Robolectric.buildActivity(MoveDialogActivity.class, started).setup();
        final MoveDialogActivity move = controller.get();
        idle();
        // The dialog goes to the background and back (say, a call): still one root list.
        controller.pause().resume();
        idle();
        // After the pause and resume the back stack must hold exactly one entry, the root list.
        assertEquals(1, move.getFragmentManager().getBackStackEntryCount());
        click(navigation(move), mName);
        idle();
        move.findViewById(R.id.move_dialog_ok_button).performClick();
        // The confirmation is found as the latest dialog shown.
        final AlertDialog confirm = await(new JobHost.Until<AlertDialog>() {
            AlertDialog get() {
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
        });
        // Its title must be the quantity string for a count of 1.
        assertNotNull(withText(confirm.getWindow().getDecorView(),
                move.getResources().getQuantityString(R.plurals.move_dialog_external_title, 1)));
        // Before confirming, the file is still only in "Drive".
        assertEquals(Arrays.asList(drive), mServer.parents(file));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitFinish(move);
        assertEquals(Arrays.asList(mTop), mServer.parents(file));
        assertEquals(mTop, ContentProviderUtil.getParentFolderNodeId(file).get());
    }

    /**
     * A two-item delete trashes a folder along with its contents; then a failed single delete and
     * a half-failed pair of deletes must each show their error dialog.
     */
    @Test
    public void deleteSelectionTrashesRecursivelyAndReportsPartialFailure() throws Exception {
        final String folder = mServer.addFolder(mTop, "Old");
        final String inner = mServer.addFile(folder, "inner.txt", new byte[] {1});
        final String file = mServer.addFile(mTop, "gone.txt", new byte[] {2});
        final String keep1 = mServer.addFile(mTop, "k1.txt", new byte[] {3});
        final String keep2 = mServer.addFile(mTop, "k2.txt", new byte[] {4});
        final MainActivity main = open();
        final RecyclerView list = list(main);
        row(list, "Old").performLongClick();
        row(list, "gone.txt").performClick();
        final FoldersFragment folders = (FoldersFragment) main.getFragmentManager().findFragmentById(R.id.main_container);
        folders.onActionItemClicked(null, new RoboMenuItem(R.id.delete));
        idle();
        DialogFragment confirm = dialog(main, DeleteItemFragment.class);
        // Two items are selected, so the confirmation shows the plural title.
        assertNotNull(withText(confirm.getDialog().getWindow().getDecorView(), main.getString(R.string.delete_title_plural)));
        positive(confirm);
        // The wait ends once neither row is in the list.
        await(new JobHost.Until<Object>() {
            Object get() {
                return row(list, "Old") == null && row(list, "gone.txt") == null ? list : null;
            }
        });
        // "inner.txt" was never selected, so its TRASH status shows the delete covers the folder's
        // contents.
        assertEquals("TRASH", mServer.status(folder));
        assertEquals("TRASH", mServer.status(inner));
        assertEquals("TRASH", mServer.status(file));

        // One item from the sheet: the singular title; its request fails: the delete error.
        sheet(main, "k1.txt", R.id.delete);
        confirm = dialog(main, DeleteItemFragment.class);
        assertNotNull(withText(confirm.getDialog().getWindow().getDecorView(), main.getString(R.string.delete_title_singular)));
        mServer.failNextNodeRequests(1);
        positive(confirm);
        final ErrorDialogFragment failed = await(new JobHost.Until<ErrorDialogFragment>() {
            ErrorDialogFragment get() {
                return dialog(main, ErrorDialogFragment.class);
            }
        });
        // The error dialog keeps its title as a string resource id under "title" in its arguments.
        assertEquals(R.string.delete_error_title, failed.getArguments().getInt("title"));
        assertEquals("AVAILABLE", mServer.status(keep1));
        // Dismissed so it is no longer counted as shown; next() below then waits for a different
        // ErrorDialogFragment.
        failed.dismiss();

        // One of two trash requests fails: the partial-failure message, the other node is gone.
        row(list, "k1.txt").performLongClick();
        row(list, "k2.txt").performClick();
        folders.onActionItemClicked(null, new RoboMenuItem(R.id.delete));
        idle();
        // Of the two trash requests that follow, one fails.
        mServer.failNextNodeRequests(1);
        positive(dialog(main, DeleteItemFragment.class));
        final DialogFragment error = next(main, failed);
        assertEquals(R.string.partial_delete_title, error.getArguments().getInt("title"));
        assertEquals(R.string.partial_delete_message, error.getArguments().getInt("message"));
        // Exactly one of the two files must be trashed; summing both avoids depending on which
        // request failed.
        assertEquals(1, ("TRASH".equals(mServer.status(keep1)) ? 1 : 0) + ("TRASH".equals(mServer.status(keep2)) ? 1 : 0));
    }

    @Test
    public void nodeNameChecks() {
        for (String bad : new String[] {null, "", ".", "..", "a/b", "/", "x\u202ey"}) {
            assertFalse(bad, NodeNameInputDialog.isNodeNameValid(bad));
        }
        for (String good : new String[] {"a.b", "...", ".hidden", "a b", "..x"}) {
            assertTrue(good, NodeNameInputDialog.isNodeNameValid(good));
        }
    }

    /**
     * open() runs the sync, so the provider holds the nodes before the map is built. "unknown" is
     * in no folder and gets no key, leaving exactly two.
     */
    @Test
    public void parentToChildMapGroupsChildrenOfAvailableFolders() throws Exception {
        final String a = mServer.addFolder(mTop, "A");
        final String b = mServer.addFolder(mTop, "B");
        final String a1 = mServer.addFile(a, "1", new byte[] {1});
        final String a2 = mServer.addFile(a, "2", new byte[] {1});
        final String b1 = mServer.addFile(b, "3", new byte[] {1});
        open();
        final Map<String, List<String>> map = ContentProviderUtil.getParentToChildNodeIdMap(new String[] {a1, b1, a2, "unknown"});
        assertEquals(2, map.size());
        // The order of a1 and a2 within the list is not checked, so both sides are compared as
        // sets.
        assertEquals(new HashSet<String>(Arrays.asList(a1, a2)), new HashSet<String>(map.get(a)));
        assertEquals(Arrays.asList(b1), map.get(b));
    }

    // --- the host and the user ---

    @Before
    public void setUp() throws Exception {
        mServer = StandIns.server();
        // Clears any failure count left by an earlier test, for example a failNextNodeRequests
        // call whose failures were never used.
        mServer.failNextNodeRequests(0);
        // The random suffix gives each test's folder its own name.
        mName = "Top-" + UUID.randomUUID().toString().substring(0, 6);
        mTop = mServer.addFolder(mServer.rootId(), mName);
        StandIns.signIn();
    }

    /** Runs the metadata sync the app requests, as the host does, then opens MainActivity on the test's folder. */
    /** The screen that open() started last. */
    private ActivityController<MainActivity> mMain;

    /**
     * Keeps the controller in mMain so a test can destroy the screen later, and returns the
     * activity.
     */
    private MainActivity open() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The sync runs first, so the provider already holds the folder's children when the screen
        // opens.
        JobHost.runSync();
        mMain = Robolectric.buildActivity(MainActivity.class, MainActivity.newIntent(app, mTop, mName)).setup();
        final MainActivity main = mMain.get();
        // Returns only once the list has at least one row, so the test folder must hold at least
        // one node, or the wait times out and fails.
        await(new JobHost.Until<Object>() {
            Object get() {
                return list(main).getAdapter().getItemCount() > 0 ? main : null;
            }
        });
        return main;
    }

    /** The dialog of the same kind that replaced this one. */
    private static DialogFragment next(final Activity activity, final DialogFragment first) throws Exception {
        // Compared by identity, so only a different instance of the same dialog class ends the
        // wait.
        return await(new JobHost.Until<DialogFragment>() {
            DialogFragment get() {
                final DialogFragment d = dialog(activity, first.getClass());
                return d != first ? d : null;
            }
        });
    }

    /**
     * String.valueOf turns a null title into "null" instead of throwing, so the wait simply keeps
     * polling.
     */
    private static void awaitTitle(final MainActivity main, final String title) throws Exception {
        await(new JobHost.Until<Object>() {
            Object get() {
                return title.equals(String.valueOf(main.getSupportActionBar().getTitle())) ? main : null;
            }
        });
    }

    /**
     * Ends the wait once the activity has started finishing, which in these tests follows a
     * completed move.
     */
    private static void awaitFinish(final Activity activity) throws Exception {
        await(new JobHost.Until<Object>() {
            Object get() {
                return activity.isFinishing() ? activity : null;
            }
        });
    }

    private static RecyclerView navigation(final Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.navigation_recycler_view);
    }

    /** The list row showing that name, or null. */
    private static View row(final RecyclerView list, final String name) {
        // Only rows currently laid out as children are searched; a row scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), name) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View awaitRow(final RecyclerView list, final String name) throws Exception {
        return await(new JobHost.Until<View>() {
            View get() {
                return row(list, name);
            }
        });
    }

    /**
     * Waits for the row, clicks it, then idles so the navigation it starts is done.
     */
    private static void click(final RecyclerView list, final String name) throws Exception {
        awaitRow(list, name).performClick();
        idle();
    }

    /** Opens the row's sheet with its overflow button; returns its list of items. */
    private static ListView sheetItems(final MainActivity main, final String name) throws Exception {
        // Uses the row's own overflow button rather than the row itself, then reads the open
        // sheet's list.
        awaitRow(list(main), name).findViewById(R.id.overflow_button).performClick();
        return JobHost.sheetList(main);
    }

    /** Opens the row's sheet with its overflow button and picks an item. */
    private static void sheet(final MainActivity main, final String name, final int item) throws Exception {
        // Picks by item id; JobHost.pickFromSheet fails the test if the sheet has no such item.
        awaitRow(list(main), name).findViewById(R.id.overflow_button).performClick();
        JobHost.pickFromSheet(main, item);
    }

    /**
     * Idles first so the dialog is shown, then sets the name field and presses the positive
     * button.
     */
    private static void type(final DialogFragment dialog, final String name) {
        idle();
        ((EditText) dialog.getDialog().findViewById(R.id.node_name_input)).setText(name);
        positive(dialog);
    }

    /**
     * Idles after the click so whatever the button posts to the main looper runs before the caller
     * goes on.
     */
    private static void positive(final DialogFragment dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Returns the error text only while it is visible and null otherwise, so a hidden error fails
     * assertEquals against the expected message.
     */
    private static String error(final DialogFragment dialog) {
        idle();
        final TextView error = (TextView) dialog.getDialog().findViewById(R.id.node_name_error_message);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }
}
