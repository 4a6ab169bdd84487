/*
 * Registers MixtapeProvider under a test authority, writes nodes through an account's metadata
 * store, and reads and changes them through content URIs that carry the account id as a path
 * segment. The tests cover several rules: the children view's selection and sort order, item URIs
 * that add their last segment to the caller's selection, name search, and separate data per
 * account. They also cover an item update that ignores its selection, an insert that replaces a
 * row with the same _id, and the refusal of an unknown table.
 */
package com.amazon.mixtape.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.clouddrive.extended.model.NodeExtended;
import com.amazon.clouddrive.model.ContentProperties;
import com.amazon.mixtape.account.AccountContextFactory;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The provider's URI, selection and account-partition rules, over nodes saved by the metadata store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MixtapeProviderTest {
    private static final String AUTH = "com.amazon.drive.mixtape";
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MixtapeProvider.class, AUTH);
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Builds an AVAILABLE node with a fixed modified date. A null parent makes it a root with no
     * parents list; otherwise its only parent is the given id.
     */
    private static NodeExtended node(final String id, final String name, final String kind, final String parent) {
        final NodeExtended node = new NodeExtended();
        node.id = id;
        node.name = name;
        node.kind = kind;
        node.status = "AVAILABLE";
        node.isRoot = parent == null;
        node.modifiedDate = "2016-03-04T05:06:07.000Z";
        node.parents = parent == null ? null : Collections.singletonList(parent);
        return node;
    }

    /**
     * Saves the nodes through the named account's metadata store; the tests then read them back
     * through the provider.
     */
    private void save(final String account, final NodeExtended... nodes) throws Exception {
        AccountContextFactory.getContextForAccountId(RuntimeEnvironment.getApplication(), account)
                .createMetadataStore(AUTH).saveNodes(Arrays.asList(nodes));
    }

    @Test
    public void savedNodesComeBackThroughTheListingViewsOfTheirAccountOnly() throws Exception {
        // The quote in the id checks that item URIs and stored values keep it as part of the id.
        final NodeExtended file = node("f'1", "Photo.JPG", "FILE", "root");
        file.contentProperties = new ContentProperties();
        file.contentProperties.extension = "jpg";
        file.contentProperties.size = 42L;
        final Uri children = CloudNodesContract.NodeChildrenKindsView.getContentUri(AUTH, "acctA");
        // A one-element array lets the anonymous observer set the flag.
        final boolean[] notified = {false};
        // Observes acctA's children view and its descendants.
        mResolver.registerContentObserver(children, true, new ContentObserver(null) {
            @Override
            public void onChange(final boolean selfChange) {
                notified[0] = true;
            }
        });
        save("acctA", node("root", null, "FOLDER", null), file, node("d1", "Docs", "FOLDER", "root"));
        // Saving the nodes notifies observers of that account's children view.
        assertTrue(notified[0]);

        // Selects available files and folders whose parent is the root, with folders sorted before
        // files and then by name. The root is not its own child, so only d1 and f'1 match.
        final Cursor c = mResolver.query(children, new String[] {"node_id", "kind", "content_size"},
                "status_id IN ( SELECT _id FROM node_statuses WHERE status = 'AVAILABLE') AND kind IN ('FILE', 'FOLDER')"
                        + " AND parent_node_id = (SELECT node_id FROM cloud_nodes WHERE is_root = 1)",
                null, " case kind when 'FOLDER' then 1 else 2 end, name ASC");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("d1", c.getString(0));
        c.moveToNext();
        // The FILE sorts after the FOLDER because the kind sort comes before the name.
        assertEquals("f'1", c.getString(0));
        // content_size holds the size from the node's content properties.
        assertEquals(42, c.getLong(2));
        c.close();

        // An item URI selects by its last segment (quotes and all) and ANDs the caller's selection.
        final Uri item = CloudNodesContract.NodeKindsView.getContentUri(AUTH, "acctA").buildUpon().appendPath("f'1").build();
        Cursor one = mResolver.query(item, new String[] {"name"}, null, null, null);
        assertTrue(one.moveToFirst());
        assertEquals("Photo.JPG", one.getString(0));
        one.close();
        // The node is a FILE, so ANDing "kind = ?" with FOLDER leaves no rows.
        one = mResolver.query(item, null, "kind = ?", new String[] {"FOLDER"}, null);
        assertEquals(0, one.getCount());
        one.close();
        // Search matches names through the view.
        one = mResolver.query(CloudNodesContract.NodeKindsView.getContentUri(AUTH, "acctA"), null,
                " lower('_' || name) GLOB ?", new String[] {"*[_. -]photo*"}, null);
        assertEquals(1, one.getCount());
        one.close();

        // Another account has its own database.
        final Cursor other = mResolver.query(CloudNodesContract.Nodes.getContentUri(AUTH, "acctB"), null, null, null, null);
        assertEquals(0, other.getCount());
        other.close();
    }

    @Test
    public void itemUpdatesIgnoreTheSelectionAndInsertReplaces() throws Exception {
        save("acctC", node("n1", "a", "FILE", "root"), node("n2", "b", "FILE", "root"));
        final Uri nodes = CloudNodesContract.Nodes.getContentUri(AUTH, "acctC");
        final ContentValues values = new ContentValues();
        values.put("name", "renamed");
        // The "1 = 0" selection would match nothing, yet the item URI still updates its one row.
        assertEquals(1, mResolver.update(nodes.buildUpon().appendPath("n1").build(), values, "1 = 0", null));
        // A delete with no selection on the table URI removes both saved nodes.
        assertEquals(2, mResolver.delete(nodes, null, null));

        // Tables without an account live in the shared database: a replaced metric keeps one row.
        final Uri metrics = MixtapeMetricsContract.Metrics.getContentUri(AUTH);
        values.clear();
        values.put("_id", 7);
        values.put("type", "EVENT");
        // Both inserts use _id 7, so the second replaces the first instead of adding a row or
        // failing.
        mResolver.insert(metrics, values);
        values.put("type", "TIMER");
        mResolver.insert(metrics, values);
        final Cursor c = mResolver.query(metrics, new String[] {"type"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("TIMER", c.getString(0));
        c.close();
    }

    @Test
    public void unknownUrisAreRefused() {
        try {
            // An account segment followed by a table name the provider does not know.
            mResolver.query(Uri.parse("content://" + AUTH + "/acctA/no_such_table"), null, null, null, null);
            fail();
        } catch (UnknownUriException expected) {
            assertFalse(expected.getMessage().isEmpty());
        }
    }
}
