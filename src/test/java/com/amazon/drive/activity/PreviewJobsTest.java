/*
 * Exercises the preview, text-editing, text-creation and open-with flows end to end under
 * Robolectric. Each test gets a fresh folder from signIn and seeds files into it. tap opens
 * MainActivity once, clicks through to the folder and the file, and builds the PreviewActivity
 * from the intent MainActivity started. Waiting is done by await, which idles the main looper and
 * runs started services until a condition yields a non-null, non-false value. page, shown and
 * findDialog reach into the pager and the fragment managers to find what each step produced, and
 * mMain is shared between the taps of one test.
 */
package com.amazon.drive.activity;

import static com.amazon.drive.activity.JobHost.withText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.amazon.drive.R;
import com.amazon.drive.fragment.DataWarningDialogFragment;
import com.amazon.drive.fragment.EditSaveDialogFragment;
import com.amazon.drive.fragment.OpenWithDialogFragment;
import com.amazon.drive.fragment.preview.EditTextFragment;
import com.amazon.drive.fragment.preview.PreviewGIFFragment;
import com.amazon.drive.fragment.preview.PreviewLenticularFragment;
import com.amazon.drive.fragment.preview.PreviewPhotoFragment;
import com.amazon.drive.fragment.preview.PreviewPlayableFragment;
import com.amazon.drive.fragment.preview.PreviewUnsupportedFragment;
import com.amazon.drive.testing.HostRunner;
import com.amazon.drive.testing.ShadowPdfRenderer;
import com.amazon.drive.testing.StandIns;
import com.amazon.drive.ui.ErrorDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import standin.storage.StorageStandIn;

/** Preview, edit a text file, create a text file, open with. */
@RunWith(HostRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class PreviewJobsTest {

    // Selects cached downloads by their original_ prefix, so the cache check counts only full
    // originals in that directory.
    private static final java.io.FilenameFilter ORIGINAL = new java.io.FilenameFilter() {
        public boolean accept(final java.io.File dir, final String name) {
            return name.startsWith("original_");
        }
    };
    private StorageStandIn mServer;
    // Created by the first tap or by startMain and reused for every later tap in the same test.
    private MainActivity mMain;
    // Display name used to click the folder's row; mFolder holds the server id used when adding
    // files to it.
    private String mFolderName;
    private String mFolder;

    @Before
    public void signIn() throws Exception {
        mServer = StandIns.server();
        // The stand-in outlives the test: each test lists its own folder.
        mFolderName = "0-" + StandIns.signIn();
        mFolder = mServer.addFolder(mServer.rootId(), mFolderName);
    }

    /** Idles the main looper and runs the services the app started, as the host would. */
    private static void idle() throws Exception {
        // Idling delivers posted UI work, runStartedServices lets queued service intents run, and
        // the short sleep gives background threads time to post results before the next check.
        shadowOf(Looper.getMainLooper()).idle();
        StandIns.runStartedServices();
        Thread.sleep(50);
    }

    private static <T> T await(final Callable<T> found) throws Exception {
        // 2000 rounds of at least 50 ms each let a wait run for over 100 seconds before it fails.
        for (int i = 0; i < 2000; i++) {
            idle();
            final T value = found.call();
            // Null or Boolean.FALSE means keep waiting; any other value, such as a View, String or
            // TRUE, ends the wait and is returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        throw new AssertionError("timed out");
    }

    private void startMain() throws Exception {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens this test's folder so later clicks find its files.
        click(mFolderName);
    }

    private View click(final String name) throws Exception {
        // Other tests' items stay on the stand-in: scroll the list until the row shows.
        View row = await(new Callable<View>() {
            public View call() {
                final View found = withText(mMain.getWindow().getDecorView(), name);
                final RecyclerView list = (RecyclerView) mMain.findViewById(R.id.folders_recycler_view);
                // When the name is missing, each round scrolls half a list height and jumps back
                // to the top at the end, so repeated rounds cycle through the rows until the
                // wanted one is bound.
                if (found == null && list != null) {
                    if (list.canScrollVertically(1)) {
                        list.scrollBy(0, list.getHeight() / 2);
                    } else {
                        list.scrollToPosition(0);
                    }
                }
                return found;
            }
        });
        // withText can return a view nested inside the row; climbing to the RecyclerView's direct
        // child makes the click hit the row's own listener.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
        return row;
    }

    /** Taps the file's row in the listed folder and starts the preview it asks for. */
    private PreviewActivity tap(final String name) throws Exception {
        // The first tap opens the main screen and this test's folder; later taps in the same test
        // click within it.
        if (mMain == null) {
            startMain();
        }
        click(name);
        // Robolectric does not launch the intent MainActivity started, so it is taken from the
        // shadow and the preview is built from it by hand.
        return Robolectric.buildActivity(PreviewActivity.class,
                shadowOf(mMain).getNextStartedActivity()).setup().get();
    }

    /** The current page's fragment; null until the preview's rows have loaded. */
    private static Fragment page(final PreviewActivity preview) {
        // mCursor stays null until the pager has loaded its rows, and getFragment is only asked
        // after that.
        return preview.mPagerAdapter.mCursor == null ? null
                : preview.mPagerAdapter.getFragment(preview.mViewPager.getCurrentItem());
    }

    /** The fragment a PreviewFragment page put in its container, once the download is in. */
    private static Fragment shown(final PreviewActivity preview) throws Exception {
        // Waits for the child fragment in preview_container, which appears only once the page has
        // its content.
        return await(new Callable<Fragment>() {
            public Fragment call() {
                final Fragment page = page(preview);
                return page == null ? null
                        : page.getChildFragmentManager().findFragmentById(R.id.preview_container);
            }
        });
    }

    @Test
    public void previewPagesThroughMediaSiblingsAndPlaysFromATemporaryLink() throws Exception {
        final String photo = mServer.addFile(mFolder, "a.jpg", new byte[] {1, 2, 3});
        mServer.addFile(mFolder, "b.mp4", new byte[] {4, 5});
        mServer.addFile(mFolder, "c.txt", "text".getBytes());

        final PreviewActivity preview = tap("a.jpg");
        // A count of 2 shows the pager holds only the two media files, a.jpg and b.mp4, and leaves
        // c.txt out.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return preview.mPagerAdapter.getCount() == 2 && page(preview) != null;
            }
        });
        assertEquals("a.jpg", preview.mPagerAdapter.getPageTitle(0));
        assertEquals("b.mp4", preview.mPagerAdapter.getPageTitle(1));
        assertTrue(page(preview) instanceof PreviewPhotoFragment);
        // Only the parent directory of the cached path is used, as the place where this node's
        // originals are stored.
        final java.io.File cached = com.amazon.drive.cache.CacheManager.getCachedFile(
                com.amazon.drive.cache.CacheManager.CacheFileType.ORIGINAL, photo, "", "").getParentFile();
        // The download arrives asynchronously, so the test waits for exactly one original before
        // checking its name and size.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cached.list(ORIGINAL) != null && cached.list(ORIGINAL).length == 1;
            }
        });
        // The cached name is original_, 32 lowercase hex characters and .jpg, and the file holds
        // all three bytes.
        assertTrue(cached.list(ORIGINAL)[0].matches("original_[0-9a-f]{32}\\.jpg"));
        assertEquals(3, cached.listFiles(ORIGINAL)[0].length());
        assertNotNull(shadowOf(preview).getOptionsMenu().findItem(R.id.open_with));
        assertNotNull(shadowOf(preview).getOptionsMenu().findItem(R.id.delete));

        // Paging to index 1 changes the toolbar title to the second item.
        preview.mViewPager.setCurrentItem(1);
        idle();
        assertEquals("b.mp4", ((android.support.v7.widget.Toolbar)
                preview.findViewById(R.id.duke_nukem_toolbar)).getTitle());
        final PreviewPlayableFragment playable = (PreviewPlayableFragment) page(preview);
        // Tapping play makes the page fetch a temporary link; the video view's URI is awaited
        // because it stays null until then.
        playable.getView().findViewById(R.id.play_button_overlay).performClick();
        final String link = await(new Callable<String>() {
            public String call() {
                return shadowOf((VideoView) playable.getView().findViewById(R.id.video_view)).getVideoURIString();
            }
        });
        // The link points at the server's base URL and, when opened, serves the video's two bytes
        // directly.
        assertTrue(link, link.startsWith(mServer.baseUrl()));
        assertArrayEquals(new byte[] {4, 5},
                org.apache.commons.io.IOUtils.toByteArray(new java.net.URL(link).openStream()));
    }

    @Test
    public void eachOtherTypeGetsItsPreviewer() throws Exception {
        // A minimal PDF whose page tree lists two pages; with the shadowed PDF renderer the
        // viewer's list is expected to hold one row for each page.
        final byte[] twoPages = ("%PDF-1.4\n1 0 obj << /Type /Pages /Kids [2 0 R 3 0 R] /Count 2"
                + " /MediaBox [0 0 200 100] >> endobj\n2 0 obj << /Type /Page >> endobj\n"
                + "3 0 obj << /Type /Page >> endobj\n%%EOF\n").getBytes();
        mServer.addFile(mFolder, "d.pdf", twoPages);
        // The service converted one document to PDF and not the other.
        mServer.addTransform(mServer.addFile(mFolder, "i.docx", new byte[] {4}), "DOCUMENT_CONVERSION", twoPages);
        mServer.addFile(mFolder, "j.docx", new byte[] {5});
        mServer.addFile(mFolder, "e.gif", new byte[] {1});
        mServer.addFile(mFolder, "f.len.jpg", new byte[] {2});
        mServer.addFile(mFolder, "g.zip", new byte[] {3});
        mServer.addFile(mFolder, "h.txt", "one\ntwo\n".getBytes());

        // Each tap builds a new PreviewActivity and shown waits for its previewer fragment, so
        // every check sees the fragment chosen for the file's type.
        final Fragment pdf = shown(tap("d.pdf"));
        assertEquals(2, ((ListView) pdf.getView().findViewById(R.id.pdf_list_view)).getAdapter().getCount());
        assertTrue(shown(tap("e.gif")) instanceof PreviewGIFFragment);
        assertTrue(shown(tap("f.len.jpg")) instanceof PreviewLenticularFragment);
        assertTrue(shown(tap("g.zip")) instanceof PreviewUnsupportedFragment);
        // i.docx is shown through its converted two-page PDF, while j.docx has no conversion and
        // falls back to the unsupported previewer.
        final Fragment converted = shown(tap("i.docx"));
        assertEquals(2, ((ListView) converted.getView().findViewById(R.id.pdf_list_view)).getAdapter().getCount());
        assertTrue(shown(tap("j.docx")) instanceof PreviewUnsupportedFragment);
        final PreviewActivity text = tap("h.txt");
        assertTrue(shown(text) instanceof EditTextFragment);
        // The text previewer shows "one\ntwo\n" without its final newline.
        assertEquals("one\ntwo", ((EditText) text.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void openWithExportsToTheCacheAndSendsAReadableView() throws Exception {
        final String zip = mServer.addFile(mFolder, "g.zip", new byte[] {7, 8});
        // h.zip is 50 × 1,048,576 + 1 bytes, just past the size that makes opening it on mobile
        // data ask first.
        mServer.addFile(mFolder, "h.zip", new byte[52428801]);
        final PreviewActivity preview = tap("g.zip");
        shown(preview);

        // No app for the type: the error dialog.
        page(preview).getView().findViewById(R.id.view_original_button).performClick();
        final DialogFragment error = await(new Callable<DialogFragment>() {
            public DialogFragment call() {
                return (DialogFragment) findDialog(preview, ErrorDialogFragment.class);
            }
        });
        assertNotNull(withText(error.getDialog().getWindow().getDecorView(),
                preview.getString(R.string.open_with_error_message)));
        // The error dialog is dismissed before the viewer is registered and open with is tried
        // again.
        error.dismiss();

        // An activity that handles VIEW of application/zip in the default category gives open with
        // a target, so the second attempt sends an intent instead of showing the error.
        final ComponentName viewer = new ComponentName("viewer", "viewer.Viewer");
        shadowOf(preview.getPackageManager()).addActivityIfNotPresent(viewer);
        final android.content.IntentFilter filter =
                new android.content.IntentFilter(Intent.ACTION_VIEW, "application/zip");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(preview.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        shadowOf(preview).clickMenuItem(R.id.open_with);
        final Intent sent = await(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(preview).getNextStartedActivity();
            }
        });
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("com.amazon.drive.fileprovider", sent.getData().getAuthority());
        // The URI comes from the app's file provider under /original/<node id>/, and the viewer
        // gets read access through the flag.
        assertTrue(sent.getData().getPath(), sent.getData().getPath().startsWith("/original/" + zip + "/"));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the provider returns the node's own two bytes, which shows the export
        // copied the original into the cache.
        assertArrayEquals(new byte[] {7, 8}, org.apache.commons.io.IOUtils.toByteArray(
                preview.getContentResolver().openInputStream(sent.getData())));

        // A large file on mobile data asks first.
        final PreviewActivity large = tap("h.zip");
        shown(large);
        page(large).getView().findViewById(R.id.view_original_button).performClick();
        final DialogFragment warning = (DialogFragment) await(new Callable<Fragment>() {
            public Fragment call() {
                return findDialog(large, DataWarningDialogFragment.class);
            }
        });

        // Continue, then Back on the progress dialog before the download is in (the stand-in
        // holds node requests while its lock is held): the download stops and no viewer opens.
        synchronized (mServer) {
            ((android.support.v7.app.AlertDialog) warning.getDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling here runs the click's posted work while the lock still blocks the download,
            // so Back reaches the progress dialog before any bytes arrive.
            shadowOf(Looper.getMainLooper()).idle();
            ((DialogFragment) findDialog(large, OpenWithDialogFragment.class)).getDialog().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waits until no AsyncTask is active, so the cancelled download has finished before the
        // check that no viewer started.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR)
                        .getActiveCount() == 0;
            }
        });
        idle();
        // No started activity means the stopped download did not go on to open a viewer.
        assertNull(shadowOf(large).getNextStartedActivity());
    }

    @Test
    public void renameAfterThePhotoWasTrashedElsewhereShowsTheErrorDialog() throws Exception {
        final String photo = mServer.addFile(mFolder, "k.jpg", new byte[] {1});
        final PreviewActivity preview = tap("k.jpg");
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The wait also needs mIsPreloading to be false, so the rename item is looked up
                // only after the item has loaded.
                return !preview.mPagerAdapter.mIsPreloading && page(preview) != null;
            }
        });
        assertNotNull(shadowOf(preview).getOptionsMenu().findItem(R.id.rename));

        // Trashed on another device: the next sync drops it from the local store and the pager empties.
        JobHost.trashElsewhere(mServer, photo);
        // The sync picks up the trashed state from the server and removes the item, so the pager's
        // count falls to zero.
        JobHost.runSync();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return preview.mPagerAdapter.getCount() == 0;
            }
        });
        // The overflow still offers rename: tapping it shows the error, as share and delete do.
        assertTrue(shadowOf(preview).getOptionsMenu().findItem(R.id.rename).isVisible());
        shadowOf(preview).clickMenuItem(R.id.rename);
        // The error dialog may only appear after further looper work, hence the wait.
        assertNotNull(await(new Callable<Fragment>() {
            public Fragment call() {
                return JobHost.dialog(preview, ErrorDialogFragment.class);
            }
        }));
    }

    @Test
    public void editingATextFileOverwritesItAndDiscardingKeepsIt() throws Exception {
        final String notes = mServer.addFile(mFolder, "notes.txt", "old\n".getBytes());
        final PreviewActivity preview = tap("notes.txt");
        shown(preview);
        final EditText text = (EditText) preview.findViewById(R.id.editText);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The editor shows the content without its trailing newline, so "old" marks the
                // loaded state.
                return "old".equals(text.getText().toString());
            }
        });

        // edit_text switches the view into editing, and save uploads the text and hides the save
        // item again.
        shadowOf(preview).clickMenuItem(R.id.edit_text);
        text.setText("new\ntext");
        shadowOf(preview).clickMenuItem(R.id.save_button);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The saved bytes gain a trailing newline, so "new\ntext" becomes "new\ntext\n";
                // the hidden save item marks the end of editing.
                return "new\ntext\n".equals(new String(mServer.bytes(notes)))
                        && !shadowOf(preview).getOptionsMenu().findItem(R.id.save_button).isVisible();
            }
        });

        shadowOf(preview).clickMenuItem(R.id.edit_text);
        text.setText("dropped");
        // Back with unsaved edits asks what to do instead of closing.
        preview.onBackPressed();
        final DialogFragment ask = await(new Callable<DialogFragment>() {
            public DialogFragment call() {
                return (DialogFragment) findDialog(preview, EditSaveDialogFragment.class);
            }
        });
        final ListView choices = (ListView) ask.getDialog().findViewById(R.id.choice_list);
        // Choosing position 1 discards the edit: the activity finishes and the server keeps the
        // text saved earlier.
        choices.performItemClick(null, 1, 1);
        idle();
        assertTrue(preview.isFinishing());
        assertEquals("new\ntext\n", new String(mServer.bytes(notes)));
    }

    @Test
    public void createTextFileRefusesBadNamesAndUploadsIntoTheFolder() throws Exception {
        mServer.addFile(mFolder, "notes.txt", "x".getBytes());
        startMain();
        await(new Callable<View>() {
            public View call() {
                return withText(mMain.getWindow().getDecorView(), "notes.txt");
            }
        });
        shadowOf(mMain).clickMenuItem(R.id.create_text_file);
        idle();
        // The create dialog is found by its type among MainActivity's fragments.
        final android.app.Dialog dialog = ((DialogFragment) await(new Callable<Fragment>() {
            public Fragment call() {
                for (final Fragment fragment : mMain.getFragmentManager().getFragments()) {
                    if (fragment instanceof com.amazon.drive.fragment.CreateTextFileDialogFragment) {
                        return fragment;
                    }
                }
                return null;
            }
        })).getDialog();
        final EditText name = (EditText) dialog.findViewById(R.id.new_textfile_name);
        final TextView error = (TextView) dialog.findViewById(R.id.create_textfile_error_message);
        // button1 is the dialog's positive button; with an empty name it shows the invalid-name
        // message and the dialog stays open.
        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals(mMain.getString(R.string.text_create_name_invalid), error.getText().toString());
        name.setText("notes");
        dialog.findViewById(android.R.id.button1).performClick();
        // "notes" counts as taken because notes.txt already exists, so the name is checked
        // together with the .txt the new file gets.
        assertEquals(mMain.getString(R.string.text_create_file_exists), error.getText().toString());
        name.setText("todo");
        dialog.findViewById(android.R.id.button1).performClick();
        idle();

        // A valid name closes the dialog and starts CreateTextFileActivity, which is built by hand
        // from the started intent.
        final Intent create = shadowOf(mMain).getNextStartedActivity();
        final CreateTextFileActivity editor =
                Robolectric.buildActivity(CreateTextFileActivity.class, create).setup().get();
        ((EditText) editor.findViewById(R.id.createText)).setText("buy milk");
        // Save tapped twice, and both taps handled before the upload service gets to run.
        shadowOf(editor).clickMenuItem(R.id.save_file_button);
        shadowOf(editor).clickMenuItem(R.id.save_file_button);
        // Only the looper is idled here, not the services, so both save taps are handled before
        // any upload runs.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        final String created = await(new Callable<String>() {
            public String call() {
                return mServer.findChild(mFolder, "todo.txt");
            }
        });
        assertEquals("buy milk\n", new String(mServer.bytes(created)));
        assertTrue(editor.isFinishing());
        // Extra rounds give a second upload time to arrive before the check that none did.
        for (int i = 0; i < 10; i++) {
            idle();
        }
        // A second upload would sit beside it, renamed by the service.
        assertNull("uploaded twice", mServer.findChild(mFolder, "todo (1).txt"));
    }

    private static Fragment findDialog(final PreviewActivity preview, final Class<?> type) {
        // Searches the activity's fragment manager first, then the current page's child manager,
        // since dialogs can sit in either; a null page, before the rows load, searches the
        // activity's manager again.
        for (final Fragment top : new Fragment[] {null, page(preview)}) {
            final android.app.FragmentManager manager =
                    top == null ? preview.getFragmentManager() : top.getChildFragmentManager();
            for (final Fragment fragment : manager.getFragments()) {
                if (type.isInstance(fragment)) {
                    return fragment;
                }
            }
        }
        return null;
    }
}
