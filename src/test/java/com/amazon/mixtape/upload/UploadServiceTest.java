/*
 * Runs UploadService through a test subclass with one "manual_upload" queue, a fixed provider
 * authority, a fresh account per test and a proxy storage client, then follows requests through
 * the provider's tables. Requests enter through the add-requests intent and run off the test
 * thread, so await polls a table until its first row shows the expected value. A static field sets
 * the storage client's answer, which lets a test make uploads succeed, fail with a retryable
 * error, or be refused. Connectivity, the pause preference and the quota preferences set up the
 * blockers.
 */
package com.amazon.mixtape.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.amazon.clouddrive.exceptions.NoRetryException;
import com.amazon.clouddrive.exceptions.RetryException;
import com.amazon.clouddrive.extended.AmazonCloudDriveExtended;
import com.amazon.clouddrive.extended.model.NodeExtended;
import com.amazon.clouddrive.model.ContentProperties;
import com.amazon.clouddrive.model.UploadFileRequest;
import com.amazon.mixtape.metrics.MixtapeMetricRecorder;
import com.amazon.mixtape.metrics.NoOpMixtapeMetricRecorder;
import com.amazon.mixtape.provider.MixtapeProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** The upload queue: requests added as the app adds them, run past the blockers, their outcomes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadServiceTest {
    /**
     * The authority the provider is registered under; BackoffCalculatorTest uses it too.
     */
    static final String AUTH = "com.amazon.drive.mixtape";
    /** A fresh account per test, as the account databases outlive a test. */
    static String sAccount;

    /** The storage client's answer to an upload: an exception to throw, or null for a node. */
    static volatile Exception sUploadFailure;
    /**
     * Names of the files the proxy has uploaded, in order. Its size also numbers the returned
     * nodes. It is synchronized because the proxy adds to it from the upload's thread while tests
     * read it.
     */
    static final List<String> UPLOADED = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The service's metrics, queue set, authority, account and storage client all come from this
     * test.
     */
    public static class TestUploadService extends UploadService {
        @Override
        public MixtapeMetricRecorder getMixtapeMetricsRecorder() {
            return new NoOpMixtapeMetricRecorder();
        }

        @Override
        public Set<UploadQueue> getUploadQueues(final String accountId) {
            return Collections.singleton(new UploadQueue("manual_upload", accountId));
        }

        @Override
        public String getUploadProviderAuthority() {
            return AUTH;
        }

        @Override
        public String getCurrentAccountId() {
            return sAccount;
        }

        @Override
        public AmazonCloudDriveExtended getAmazonCloudDriveExtendedClient(final String accountId) {
            return (AmazonCloudDriveExtended) Proxy.newProxyInstance(getClassLoader(),
                    new Class<?>[] {AmazonCloudDriveExtended.class}, new InvocationHandler() {
                        @Override
                        public Object invoke(final Object proxy, final Method method, final Object[] args)
                                throws Exception {
                            // Only uploads are expected; any other client call fails with the
                            // method name.
                            if (!method.getName().equals("uploadFileExtended")) {
                                throw new UnsupportedOperationException(method.getName());
                            }
                            // A set failure is thrown for every upload until the field is cleared.
                            if (sUploadFailure != null) {
                                throw sUploadFailure;
                            }
                            final UploadFileRequest request = (UploadFileRequest) args[0];
                            final NodeExtended node = new NodeExtended();
                            // Ids follow the upload count, so the first upload becomes node-0.
                            node.id = "node-" + UPLOADED.size();
                            node.name = request.mName;
                            node.kind = "FILE";
                            node.status = "AVAILABLE";
                            node.parents = request.mParents;
                            node.contentProperties = new ContentProperties();
                            // The node carries back the request's name, parents and md5.
                            node.contentProperties.md5 = request.mMd5;
                            UPLOADED.add(request.mName);
                            return node;
                        }
                    });
        }
    }

    private TestUploadService mService;
    /**
     * The start id grows with each onStartCommand call.
     */
    private int mStartId;

    @Before
    public void setUp() {
        // Uses a new account per test and resets the static failure and upload list left by an
        // earlier test.
        sAccount = "acct-" + System.nanoTime();
        Robolectric.setupContentProvider(MixtapeProvider.class, AUTH);
        mService = Robolectric.buildService(TestUploadService.class).create().get();
        sUploadFailure = null;
        UPLOADED.clear();
    }

    private void add(final String name) throws Exception {
        // The file's content is its own name, so "a.txt" holds 5 bytes and "big.txt" holds 7.
        final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        final FileOutputStream out = new FileOutputStream(file);
        out.write(name.getBytes("UTF-8"));
        out.close();
        final ArrayList<UploadRequest> requests = new ArrayList<UploadRequest>();
        requests.add(new UploadRequest(-1, sAccount, "manual_upload", "parent", Uri.fromFile(file), -1L, name,
                null, true, true, 0, 0, 0, UploadRequest.NO_BLOCKERS, null, null, null, null, 0L, 0L, null,
                null, null, null));
        // The intent is delivered through onStartCommand with a new start id.
        mService.onStartCommand(UploadService.newAddUploadRequestsIntent(mService, TestUploadService.class,
                requests), 0, ++mStartId);
    }

    /** Waits for the query's first column to read the expected value and returns the row's other columns. */
    private String[] await(final String expected, final String table, final String... columns) throws Exception {
        final Uri uri = new Uri.Builder().scheme("content").authority(AUTH).appendPath(sAccount)
                .appendPath(table).build();
        String[] row = null;
        // Polls up to 400 times, 50 ms apart (about 20 seconds), then fails with the last value
        // read.
        for (int i = 0; i < 400; i++) {
            final Cursor cursor = mService.getContentResolver().query(uri, columns, null, null, null);
            row = null;
            // Only the first row is read. With no row, row stays null and polling continues.
            if (cursor.moveToFirst()) {
                row = new String[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    row[c] = cursor.getString(c);
                }
            }
            cursor.close();
            if (row != null && expected.equals(row[0])) {
                return row;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(table + " never read " + expected + ", last " + (row == null ? null : row[0]));
    }

    @Test
    public void anAddedRequestIsUploadedAndEndsDoneWithItsNodeStored() throws Exception {
        add("a.txt");
        // The file size "5" is the byte length of "a.txt", and the md5 has 32 characters, the
        // length of an MD5 digest in hex.
        final String[] request = await("DONE", "upload_requests", "state", "node_id", "md5", "file_size");
        assertEquals("node-0", request[1]);
        assertEquals("5", request[3]);
        assertEquals(32, request[2].length());
        // The uploaded node is stored in the account's cloud_nodes.
        assertEquals("a.txt", await("a.txt", "cloud_nodes", "name")[0]);
        // The log's event column holds SUCCESS's code.
        assertEquals(String.valueOf(UploadEventCode.SUCCESS.mCode), await("1", "upload_log_entries", "event")[0]);
    }

    @Test
    public void queueBlockersKeepRequestsFromRunning() throws Exception {
        final ConnectivityManager connectivity = (ConnectivityManager) mService.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored after the no-network check.
        final android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the queue gets a NO_NETWORK blocker.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        add("a.txt");
        await("NO_NETWORK", "upload_queue_blockers", "blocker_name");

        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, the queue's pause preference is set, and an onStartCommand with a
        // null intent makes the service evaluate the queue again.
        mService.mUploadProviderHelper.getSharedPreferences(sAccount).edit()
                .putBoolean(UploadProviderHelper.getPausePreferenceKey("manual_upload"), true).commit();
        mService.onStartCommand(null, 0, ++mStartId);
        await("PAUSED", "upload_queue_blockers", "blocker_name");
        // The request waits in QUEUED, and the client is never called.
        assertEquals("QUEUED", await("QUEUED", "upload_requests", "state")[0]);
        assertTrue(UPLOADED.isEmpty());
    }

    @Test
    public void aFileLargerThanTheQuotaLeftIsBlocked() throws Exception {
        final Set<String> categories = new HashSet<String>();
        // Gives the category from createCategory(null) a quota of 2 bytes, less than the 7 that
        // "big.txt" holds.
        categories.add(UploadProviderHelper.createCategory(null));
        mService.mUploadProviderHelper.getSharedPreferences(sAccount).edit()
                .putStringSet("QUOTA_CATEGORIES", categories).putLong("QUOTA_AVAILABLE", 2L).commit();
        add("big.txt");
        // The request is blocked with an INSUFFICIENT_STORAGE request blocker and is never
        // uploaded.
        await("BLOCKED", "upload_requests", "state");
        assertEquals("INSUFFICIENT_STORAGE", await("INSUFFICIENT_STORAGE", "upload_request_blockers",
                "blocker_name")[0]);
        assertTrue(UPLOADED.isEmpty());
    }

    @Test
    public void aServiceFailureIsRetriedAndARefusalSidelinesAtOnce() throws Exception {
        sUploadFailure = new RetryException("busy");
        add("a.txt");
        // After a retryable failure, the request is back in QUEUED with one retry counted and
        // CLOUD_DRIVE_EXCEPTION as its last error.
        final String[] retried = await("1", "upload_requests", "retry_exceptions", "state", "last_error");
        assertEquals("QUEUED", retried[1]);
        assertEquals(String.valueOf(UploadErrorCode.CLOUD_DRIVE_EXCEPTION.mCode), retried[2]);

        sUploadFailure = new NoRetryException("refused");
        // The failed task asks for the next evaluation once it has completed; the host delivers it.
        Intent reevaluate = null;
        // Polls up to 400 times, 50 ms apart, for the next service start recorded by the shadow
        // application.
        for (int i = 0; i < 400 && reevaluate == null; i++) {
            Thread.sleep(50);
            reevaluate = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(TestUploadService.class.getName(), reevaluate.getComponent().getClassName());
        // Delivering that intent runs the request again, and this time it is refused.
        mService.onStartCommand(reevaluate, 0, ++mStartId);
        final String[] sidelined = await("SIDELINED", "upload_requests", "state", "last_error");
        // A refusal sidelines the request at once with REQUEST_REJECTED.
        assertEquals(String.valueOf(UploadErrorCode.REQUEST_REJECTED.mCode), sidelined[1]);
    }

    @Test
    public void retriedErrorsSidelineAfterTheLastRetry() {
        // CLOUD_DRIVE_EXCEPTION sidelines only once MAX_RETRIES is reached, while FILE_NOT_FOUND
        // sidelines after one.
        assertTrue(!UploadErrorCode.CLOUD_DRIVE_EXCEPTION.sidelines(UploadErrorCode.MAX_RETRIES - 1));
        assertTrue(UploadErrorCode.CLOUD_DRIVE_EXCEPTION.sidelines(UploadErrorCode.MAX_RETRIES));
        assertTrue(UploadErrorCode.FILE_NOT_FOUND.sidelines(1));
    }
}
