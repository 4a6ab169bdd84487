/*
 * Builds a BackoffCalculator over the upload service's provider helper, writes upload log entries
 * for one fresh account, and checks the wait it returns for a given maximum and failure limit. It
 * reuses UploadServiceTest's authority, test service and static account field, setting a new
 * account id before the service is created. The first test shows which logged failures lead to a
 * wait; the second shows that a back-off already under way returns the time left, limited by the
 * maximum.
 */
package com.amazon.mixtape.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazon.clouddrive.internal.BackoffWaitTime;
import com.amazon.mixtape.provider.MixtapeProvider;
import com.amazon.mixtape.provider.UploadContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The back-off that the upload log's recent failures give. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackoffCalculatorTest {
    private UploadProviderHelper mHelper;
    private BackoffCalculator mCalculator;

    @Before
    public void setUp() {
        // The test service returns this field as its current account.
        UploadServiceTest.sAccount = "acct-" + System.nanoTime();
        Robolectric.setupContentProvider(MixtapeProvider.class, UploadServiceTest.AUTH);
        final UploadService service = Robolectric.buildService(UploadServiceTest.TestUploadService.class).create().get();
        mHelper = service.mUploadProviderHelper;
        mCalculator = new BackoffCalculator(new NetworkState(service), mHelper);
        // The account and log URI are set directly on the fields, so the calculator reads this
        // account's log.
        mCalculator.mAccountId = UploadServiceTest.sAccount;
        mCalculator.mLogUri = UploadContract.LogEntry.getContentUri(UploadServiceTest.AUTH, UploadServiceTest.sAccount);
    }

    private void log(final UploadEventCode event, final UploadErrorCode error) {
        // Logs the event against request 1 of the test account.
        mHelper.logEvent(UploadServiceTest.sAccount, 1, event, error, null);
    }

    @Test
    public void failuresSinceTheLastSuccessGrowTheBackoffUpToTheLimit() {
        // An empty log gives no back-off.
        assertEquals(0L, mCalculator.getBackoff(900000L, 8));
        log(UploadEventCode.ERROR, UploadErrorCode.CLOUD_DRIVE_EXCEPTION);
        log(UploadEventCode.SUCCESS, null);
        log(UploadEventCode.ERROR, UploadErrorCode.FILE_NOT_FOUND);
        // The error before the success is not counted, and the single error after it still gives
        // no wait.
        assertEquals(0L, mCalculator.getBackoff(900000L, 8));
        log(UploadEventCode.ERROR, UploadErrorCode.CLOUD_DRIVE_EXCEPTION);
        log(UploadEventCode.ERROR, UploadErrorCode.REBUILD_EXCEPTION);
        // Two more errors since the success give the wait time for retry 1.
        assertEquals(BackoffWaitTime.getNextWaitTime(1, UploadRequest.class), mCalculator.getBackoff(900000L, 8));
        // With a limit of 1 instead of 8, the same log gives the full 900000 maximum.
        assertEquals(900000L, mCalculator.getBackoff(900000L, 1));
    }

    @Test
    public void aBackoffInProgressReturnsWhatIsLeftOfIt() {
        log(UploadEventCode.ERROR, UploadErrorCode.CLOUD_DRIVE_EXCEPTION);
        // Records 60000 ms as the last back-off, then logs that it started.
        mHelper.getSharedPreferences(UploadServiceTest.sAccount).edit().putLong("last_back_off", 60000L).commit();
        log(UploadEventCode.BACK_OFF, null);
        final long left = mCalculator.getBackoff(900000L, 8);
        // Only a little time has passed since the BACK_OFF entry, so most of the 60000 remains.
        assertTrue(left > 50000L && left <= 60000L);
        // The time left is limited by the 30000 maximum passed in.
        assertEquals(30000L, mCalculator.getBackoff(30000L, 8));
    }
}
